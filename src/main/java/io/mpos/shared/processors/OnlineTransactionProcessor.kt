/*
 * Extends the shared transaction contract with operations that work against the backend on new or
 * existing transactions. Every method returns Unit, and results come back only through the
 * listener or callback passed in; scheduleAutoreversal takes none, so its caller gets no outcome.
 * Most calls also take a Locale next to their parameters.
 */
package io.mpos.shared.processors

import io.mpos.core.common.obfuscated.TransactionListener2
import io.mpos.core.common.obfuscated.DccListener
import io.mpos.core.common.obfuscated.TransactionStatusListener
import io.mpos.core.common.obfuscated.TransactionCallback
import io.mpos.core.common.obfuscated.AccessoryTransactionListener
import io.mpos.core.common.obfuscated.TransactionOutcomeListener
import io.mpos.core.common.obfuscated.MerchantDetailsListener
import io.mpos.core.common.obfuscated.SubmittedTransactionsListener
import io.mpos.core.common.obfuscated.TransactionOperationListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.processors.payworks.VoidQueue
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO
import io.mpos.transactions.AbortReason
import io.mpos.transactions.Transaction
import io.mpos.transactions.account.AccountParameters
import io.mpos.transactions.parameters.TransactionParameters

import java.util.Locale

interface OnlineTransactionProcessor : TransactionProcessor {

    /**
     * Overload of the inherited executeTransaction that also accepts account parameters, which may
     * be null.
     */
    fun executeTransaction(transaction: Transaction, optionalAccountParameters: AccountParameters?, locale: Locale, transactionListener: TransactionStatusListener)

    /**
     * Unlike the overload above, account parameters are required here, not optional.
     */
    fun registerAndExecuteTransaction(transaction: Transaction, accountParameters: AccountParameters, locale: Locale, listener: TransactionStatusListener)

    fun incrementalAuthorizationTransaction(transactionParameters: TransactionParameters, locale: Locale, callback: TransactionCallback)

    fun tipAdjustTransaction(tipAdjustedTransactionParameters: TransactionParameters, locale: Locale, listener: TransactionOperationListener)

    fun captureTransaction(captureParameters: TransactionParameters, locale: Locale, listener: TransactionCallback)

    fun refundTransactionV2(parameters: TransactionParameters, locale: Locale, listener: TransactionOutcomeListener)

    /**
     * Finds a transaction by identifier within the given session and, unlike the reduced-timeout
     * lookup below, takes no Locale.
     */
    fun lookupTransactionWithSessionIdentifier(sessionIdentifier: String, identifier: String, listener: AccessoryTransactionListener)

    fun lookupTransactionByIdentifierWithReducedTimeout(identifier: String, locale: Locale, listener: AccessoryTransactionListener)

    /**
     * Voids by identifier with an explicit AbortReason, unlike the inherited variant that takes a
     * whole Transaction.
     */
    fun voidTransaction(identifier: String, locale: Locale, abortReason: AbortReason, listener: TransactionListener2)

    fun dccLookup(transaction: Transaction, listener: DccListener)

    /**
     * Has no listener, so nothing reports whether the reversal went through; the VoidReason says
     * why it is scheduled.
     */
    fun scheduleAutoreversal(transaction: Transaction, voidReason: VoidQueue.VoidReason)

    fun submitTransactionsBatch(identifier: String, transactions: List<Transaction>, listener: SubmittedTransactionsListener)

    /**
     * The listener's result type is Void, so success carries no payload.
     */
    fun submitTransactionMetrics(
        metrics: List<BackendMetricsDTO>,
        listener: GenericOperationSuccessFailureListener<TransactionProcessor, Void>,
    )

    fun requestOfflineConfiguration(locale: Locale, listener: MerchantDetailsListener)

}
