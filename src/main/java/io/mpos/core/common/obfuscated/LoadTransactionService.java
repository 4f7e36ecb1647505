/*
 * Looks up one stored transaction by its identifier, always attaches freshly generated customer
 * and merchant receipts, and passes the transaction to the listener. The lookup uses the flag
 * false, and storage failures are forwarded unchanged.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

public class LoadTransactionService {
    private final String transactionIdentifier;
    private final ResultCallback2<Transaction> listener;
    private final TransactionStorage storage;
    private final ReceiptProvider receiptGenerator;

    public LoadTransactionService(String transactionIdentifier, TransactionStorage storage, ReceiptProvider receiptGenerator, ResultCallback2<Transaction> listener) {
        this.transactionIdentifier = transactionIdentifier;
        this.storage = storage;
        this.receiptGenerator = receiptGenerator;
        this.listener = listener;
    }

    private void attachReceipts(Transaction transaction) {
        // The loaded transaction must be a DefaultTransaction, or this cast throws
        // ClassCastException before the listener is called.
        DefaultTransaction defaultTransaction = (DefaultTransaction)transaction;
        defaultTransaction.setCustomerReceipt(receiptGenerator.getCustomerReceipt(transaction));
        defaultTransaction.setMerchantReceipt(receiptGenerator.getMerchantReceipt(transaction));
    }

    public void load() {
        storage.lookupTransaction(transactionIdentifier, false, new ResultCallback2() {
            public void onTransactionLoaded(Transaction transaction) {
                attachReceipts(transaction);
                listener.onSuccess(transaction);
            }

            @Override
            public void onFailure(MposError mposError) {
                listener.onFailure(mposError);
            }

            @Override
            public void onSuccess(Object result) {
                // Storage delivers an untyped Object, which is cast to Transaction before receipts
                // are attached.
                onTransactionLoaded((Transaction) result);
            }
        });
    }
}
