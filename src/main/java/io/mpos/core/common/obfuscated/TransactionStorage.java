/*
 * Declares asynchronous storage of offline transactions: paged query and delete, delete of all,
 * insert, update, and lookup by identifier. withDetails is chosen per read, and every outcome is
 * reported through a callback.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.Transaction;

import java.util.List;

@Deprecated
public interface TransactionStorage {


	void deleteTransactions(int offset, int limit, ResultCallback2<Void> callback);

	void queryTransactions(int offset, int limit, boolean withDetails, ResultCallback2<List<Transaction>> callback);
	
	void deleteAllTransactions(ResultCallback2<Void> callback);
	
	void insertTransaction(Transaction transaction, ResultCallback2<Void> callback);

	void lookupTransaction(String identifier, boolean withDetails, ResultCallback2<Transaction> callback);

	void updateTransaction(Transaction transaction, ResultCallback2<Void> callback);
}
