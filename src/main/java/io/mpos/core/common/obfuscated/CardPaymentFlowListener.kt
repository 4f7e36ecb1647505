package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction

/**
 * Handles the card processing callbacks of a contact refund; the contact charge
 * steps apply unchanged.
 */
internal class CardPaymentFlowListener(transaction: DefaultTransaction, profiler: Profiler,
                                       paymentTextDisplayer: PaymentAccessoryOperations,
                                       paymentTextDisplayerHelper: PaymentAccessoryDisplay,
                                       processingOptionsContainer: ProcessingOptionsContainer,
                                       paymentWorkflow: AbstractPaymentWorkflow) :
        ContactChargeTransactionWorkflow(transaction, profiler, paymentTextDisplayer, paymentTextDisplayerHelper, processingOptionsContainer, paymentWorkflow)
