/*
 * Declares the transaction operations shared by online and offline processors, since both
 * interfaces in this package extend it. Each method returns Unit and answers only through the
 * listener it receives, so callers must wait for that listener rather than a return value.
 */
package io.mpos.shared.processors

import io.mpos.accessories.AccessoryDetails
import io.mpos.core.common.obfuscated.TransactionListener2
import io.mpos.core.common.obfuscated.TransactionStatusListener
import io.mpos.core.common.obfuscated.TransactionUpdateListener
import io.mpos.core.common.obfuscated.TransactionOutcomeListener
import io.mpos.core.common.obfuscated.TransactionCapabilitiesListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.transactions.Transaction
import io.mpos.transactions.parameters.TransactionParameters

import java.util.Locale

interface TransactionProcessor {

    /**
     * Pairs the parameters with the accessory details and answers through a capabilities listener.
     */
    fun registerTransaction(transactionParameters: TransactionParameters, accessoryDetails: AccessoryDetails, registerTransactionListener: TransactionCapabilitiesListener)

    fun executeTransaction(transaction: Transaction, locale: Locale, listener: TransactionStatusListener)

    fun refundTransactionV21(parameters: TransactionParameters, locale: Locale, listener: TransactionOutcomeListener)

    fun voidTransaction(transaction: Transaction, locale: Locale, listener: TransactionListener2)

    fun finalizeTransaction(transaction: Transaction, locale: Locale, listener: TransactionUpdateListener)

    /**
     * Takes no metrics argument, unlike submitTransactionMetrics online, so what gets sent comes
     * from the implementation.
     */
    fun sendTransactionMetrics(listener: GenericOperationSuccessFailureListener<TransactionProcessor, Void>)

}
