/*
 * Keeps transactions in one in-memory ArrayList and answers each TransactionStorage call
 * synchronously: the method logs its name, reads or changes the list, then invokes the
 * ResultCallback2 before returning. Entries keep their insertion order, so offset and limit are
 * positions in that order.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactions.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MockTransactionStorage implements TransactionStorage {

    private final List<Transaction> transactions = new ArrayList<>();

    /**
     * Linear scan that returns the first entry whose non-null identifier equals the argument, or
     * null; entries without an identifier are skipped.
     */
    private Transaction findTransaction(final String identifier) {
        for (Transaction transaction : transactions) {
            if (transaction.getIdentifier() != null && transaction.getIdentifier().equals(identifier)) {
                return transaction;
            }
        }
        return null;
    }

    private void insertOrReplace(final List<? extends Transaction> transactions) {
        for (Transaction transactionToInsert : transactions) {
            Transaction foundTransaction = this.findTransaction(transactionToInsert.getIdentifier());
            if (foundTransaction != null) {
                this.transactions.remove(transactionToInsert);
            }
            this.transactions.add(transactionToInsert);
        }
    }

    @Override
    public void deleteTransactions(final int offset, final int limit, final ResultCallback2<Void> callback) {
        Log.i("MockTxStorage", "deleteTransactions");
        // The end is clamped to the list size, e.g. size 5, offset 3, limit 10 gives toIndex 5.
        final int toIndex = Math.min(transactions.size(), offset + limit);
        transactions.removeAll(transactions.subList(offset, toIndex));
        callback.onSuccess(null);
    }

    @Override
    public void queryTransactions(final int offset, final int limit, final boolean withDetails, final ResultCallback2<List<Transaction>> callback) {
        Log.i("MockTxStorage", "queryTransaction");
        // An offset at or past the end is reported as TRANSACTION_REFERENCE_NOT_FOUND rather than
        // as an empty success, so an empty store fails even at offset 0.
        if (offset < 0 || offset >= transactions.size()) {
            callback.onFailure(new DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND, String.format("No transaction found with offset '%d' and limit '%d'", offset, limit)));
        } else {
            // Takes at most the remaining entries: size 5, offset 3, limit 10 gives 3 + min(10, 2)
            // = 5, positions 3 and 4. subList returns a view backed by the list, not a copy, so
            // later changes to the store show through it.
            final int toIndex = offset + Math.min(limit, transactions.size() - offset);
            callback.onSuccess(transactions.subList(offset, toIndex));
        }
    }

    @Override
    public void deleteAllTransactions(final ResultCallback2<Void> callback) {
        Log.i("MockTxStorage", "deleteAllTransactions");
        transactions.clear();
        callback.onSuccess(null);
    }

    @Override
    public void insertTransaction(final Transaction transaction, final ResultCallback2<Void> callback) {
        Log.i("MockTxStorage", "insertTransaction");
        insertOrReplace(Collections.singletonList(transaction));
        callback.onSuccess(null);
    }

    @Override
    public void lookupTransaction(final String identifier, final boolean withDetails, final ResultCallback2<Transaction> callback) {
        Log.i("MockTxStorage", "lookupTransaction");
        for (final Transaction transaction : transactions) {
            // equals is called on the argument, so entries with a null identifier never match; the
            // first match wins, and return keeps the failure callback from also firing.
            if (identifier.equals(transaction.getIdentifier())) {
                callback.onSuccess(transaction);
                return;
            }
        }
        callback.onFailure(new DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND, String.format("No transaction found with id '%s'", identifier)));
    }

    /**
     * Batch form of insertTransaction: it goes through the same insertOrReplace path and reports
     * success once for the whole list.
     */
    public void insertTransactions(final List<? extends Transaction> transactions, final ResultCallback2<Void> callback) {
        Log.i("MockTxStorage", "insertTransaction");
        insertOrReplace(transactions);
        callback.onSuccess(null);
    }

    @Override
    public void updateTransaction(final Transaction transaction, final ResultCallback2<Void> callback) {
        Log.i("MockTxStorage", "updateTransaction");
        final int position = this.transactions.indexOf(transaction);
        this.transactions.set(position, transaction);
        callback.onSuccess(null);
    }
}
