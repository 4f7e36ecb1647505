/*
 * Reads one page of stored transactions and, if asked, fills in their customer and merchant
 * receipts before handing the list to the listener. load passes offset and limit to
 * queryTransactions with the flag false. It then unpacks the untyped storage result as a List, and
 * a storage error is forwarded unchanged.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

import java.util.List;

public class ListTransactionsService {
    private final ResultCallback2<List<Transaction>> listener;
    private final TransactionStorage storage;
    /**
     * offset and limit go to storage unchanged, and no range check is made here.
     */
    private final int offset;
    private final int limit;
    /**
     * When false, the transactions are returned as loaded, with no receipts generated.
     */
    private final boolean attachReceipts;
    private final ReceiptProvider receiptGenerator;

    public ListTransactionsService(TransactionStorage storage, int offset, int limit, boolean attachReceipts, ReceiptProvider receiptGenerator,
                                   ResultCallback2<List<Transaction>> listener) {
        this.storage = storage;
        this.offset = offset;
        this.limit = limit;
        this.attachReceipts = attachReceipts;
        this.receiptGenerator = receiptGenerator;
        this.listener = listener;
    }

    private void attachReceipts(List<Transaction> transactions) {
        // An empty page skips the loop and is still forwarded to the listener as an empty list.
        for (Transaction transaction : transactions) {
            // Each item must be a DefaultTransaction. Any other Transaction throws
            // ClassCastException here, before the listener is called.
            DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;
            defaultTransaction.setCustomerReceipt(receiptGenerator.getCustomerReceipt(transaction));
            defaultTransaction.setMerchantReceipt(receiptGenerator.getMerchantReceipt(transaction));
        }
    }

    public void load() {
        storage.queryTransactions(offset, limit, false, new ResultCallback2() {
            public void onTransactionsLoaded(List<Transaction> transactions) {
                if(attachReceipts) {
                    attachReceipts(transactions);
                }
                listener.onSuccess(transactions);
            }

            @Override
            public void onFailure(MposError mposError) {
                listener.onFailure(mposError);
            }

            @Override
            public void onSuccess(Object result) {
                // Storage returns the page as an Object. The raw List cast passes it on without
                // checking element types.
                onTransactionsLoaded((List) result);
            }
        });
    }
}
