/*
 * Voids a transaction locally by storing a receipt-bearing copy of it. This is allowed only when
 * the transaction's status is DECLINED, ABORTED or ERROR. execute checks the caller's status and
 * either calls voidTransaction or fails with TRANSACTION_ERROR. voidTransaction copies the
 * transaction, attaches receipts, inserts the copy and, once storage confirms, returns the copy
 * rather than the original.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatus;

public class VoidOfflineService {
    private final DefaultTransaction transaction;
    private final ResultCallback2<Transaction> listener;
    private final TransactionStorage storage;
    private final ReceiptProvider receiptGenerator;

    public VoidOfflineService(Transaction transaction, TransactionStorage storage, ReceiptProvider receiptGenerator,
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

    private void voidTransaction() {
        // No TransactionStatusUpdater is used here. The copy is inserted with whatever
        // mergeWithTransaction carried over from the original.
        DefaultTransaction offlineTransaction = new DefaultTransaction(transaction.getAmount(), transaction.getCurrency(), transaction.getType());
        offlineTransaction.mergeWithTransaction(transaction);
        final DefaultTransaction inserted = offlineTransaction;
        attachReceipts(inserted);
        // The listener hears nothing until storage answers, and a storage error is logged and
        // forwarded unchanged.
        storage.insertTransaction(inserted, new ResultCallback2() {
            public void onStored() {
                Log.i("VoidOfflineService", "voided transaction");
                listener.onSuccess(inserted);
            }

            @Override
            public void onFailure(MposError mposError) {
                String msg = "storing voided transaction failed: " + mposError;
                Log.i("VoidOfflineService", msg);
                listener.onFailure(mposError);
            }

            @Override
            public void onSuccess(Object result) {
                onStored();
            }
        });
    }

    public void execute() {
        Log.i("VoidOfflineService", "voiding transaction");
        TransactionStatus status = transaction.getStatus();
        // ACCEPTED, APPROVED and PENDING transactions are rejected along with UNKNOWN, INITIALIZED
        // and INCONCLUSIVE. A status outside all listed cases matches nothing and no callback
        // fires. A null status throws NullPointerException at the switch.
        switch (status) {
            case DECLINED:
            case ABORTED:
            case ERROR:
                voidTransaction();
                break;
            case UNKNOWN:
            case INITIALIZED:
            case INCONCLUSIVE:
            case ACCEPTED:
            case APPROVED:
            case PENDING:
                String msg = "Invalid transaction status: " + status;
                Log.i("VoidOfflineService", msg);
                listener.onFailure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, msg));
                break;
        }
    }
}
