/*
 * Bridges callback-style storage calls onto a suspending store: each method starts a coroutine in
 * the given scope through launchWithListener, calls the matching store method and hands that
 * result to the listener. By default the scope uses Dispatchers.Unconfined, so the store call
 * begins on the caller's thread and continues on whichever thread it first resumes on. The adapter
 * keeps no state beyond its two constructor values.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.map
import io.mpos.transactions.Transaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Adapts the suspending [TransactionStore] to the listener based [TransactionStorage].
 */
internal class DelegatingTransactionAdapter(
    private val delegate: TransactionStore,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : TransactionStorage {
    /**
     * Results of write-style calls are mapped to null because these listeners are typed Void?,
     * which can only hold null.
     */
    override fun deleteTransactions(page: Int, pageSize: Int, listener: ResultCallback2<Void?>) = coroutineScope.launchWithListener(listener) {
        delegate.deleteTransactions(page, pageSize).map { null }
    }

    /**
     * Query and lookup results go to the listener without mapping, since the store's result types
     * already match the listener types.
     */
    override fun queryTransactions(
        page: Int,
        pageSize: Int,
        ascending: Boolean,
        listener: ResultCallback2<List<Transaction>>
    ) = coroutineScope.launchWithListener(listener) {
        delegate.fetchTransactions(page, pageSize, ascending)
    }

    /**
     * Deleting everything goes to clearTransactions, not to the paged deleteTransactions.
     */
    override fun deleteAllTransactions(listener: ResultCallback2<Void?>) = coroutineScope.launchWithListener(listener) {
        delegate.clearTransactions().map { null }
    }

    override fun insertTransaction(transaction: Transaction, listener: ResultCallback2<Void?>) = coroutineScope.launchWithListener(listener) {
        delegate.saveTransaction(transaction).map { null }
    }

    override fun lookupTransaction(
        transactionIdentifier: String,
        withDetails: Boolean,
        listener: ResultCallback2<Transaction?>
    ) = coroutineScope.launchWithListener(listener) {
        delegate.findTransaction(transactionIdentifier, withDetails)
    }

    override fun updateTransaction(transaction: Transaction, listener: ResultCallback2<Void?>) = coroutineScope.launchWithListener(listener) {
        delegate.updateTransaction(transaction).map { null }
    }
}
