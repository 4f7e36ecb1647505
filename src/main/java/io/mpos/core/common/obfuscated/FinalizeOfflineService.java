/*
 * Completes a transaction that was left PENDING by accepting it, attaching receipts and inserting
 * it into storage. finalizeTransaction builds a working copy and a TransactionStatusUpdater, then
 * either calls storeTransaction or rejects the transaction. The listener gets a single result
 * through onSuccess or onFailure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;

public class FinalizeOfflineService {
    private final DefaultTransaction transaction;
    private final ResultCallback2<Transaction> listener;
    /**
     * Assigned in finalizeTransaction just before storeTransaction, which depends on it being set.
     */
    private TransactionStatusUpdater offlineTransaction;
    private final TransactionStorage storage;
    private final ReceiptProvider receiptGenerator;

    public FinalizeOfflineService(Transaction transaction, TransactionStorage storage, ReceiptProvider receiptGenerator,
                                      ResultCallback2<Transaction> listener) {
        this.transaction = (DefaultTransaction)transaction;
        this.storage = storage;
        this.receiptGenerator = receiptGenerator;
        this.listener = listener;
    }

    private void attachReceipts(DefaultTransaction transaction) {
        transaction.setCustomerReceipt(receiptGenerator.getCustomerReceipt(transaction));
        transaction.setMerchantReceipt(receiptGenerator.getMerchantReceipt(transaction));
    }

    private void storeTransaction() {
        // Receipts are built from the transaction returned by markAccepted, that is, after the
        // status change.
        final DefaultTransaction transaction = offlineTransaction.markAccepted();
        attachReceipts(transaction);
        // The listener receives the accepted copy only after storage confirms the insert. A
        // storage error is forwarded unchanged.
        storage.insertTransaction(transaction, new ResultCallback2() {
            public void onStored() {
                Log.i("FinalizeOfflineService", "transaction accepted");
                listener.onSuccess(transaction);
            }

            @Override
            public void onFailure(MposError mposError) {
                String msg = "storing accepted transaction failed: " + mposError;
                listener.onFailure(mposError);
            }

            @Override
            public void onSuccess(Object result) {
                onStored();
            }
        });
    }

    public void finalizeTransaction() {
        Log.i("FinalizeOfflineService", "finalizing transaction");
        DefaultTransaction transactionClone = new DefaultTransaction(transaction.getAmount(), transaction.getCurrency(), transaction.getType());
        transactionClone.mergeWithTransaction(transaction);
        offlineTransaction = new TransactionStatusUpdater(transactionClone);
        // The status check reads the caller's original transaction. Any status other than PENDING,
        // including ACCEPTED, fails with TRANSACTION_ERROR and nothing is stored.
        if(transaction.getStatus() == TransactionStatus.PENDING) {
            storeTransaction();
        } else {
            String msg = "Invalid transaction status: " + transaction.getStatus();
            Log.i("FinalizeOfflineService", msg);
            listener.onFailure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, msg));
        }
    }
}
