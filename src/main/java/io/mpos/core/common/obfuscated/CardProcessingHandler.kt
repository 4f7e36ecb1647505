package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction

/**
 * Handles the card processing callbacks of a contactless charge or verification; the steps are
 * those of the contactless card processing listener, whose PIN and payment steps come from the
 * workflow's fragmentFactory, the same factory the caller passes here.
 */
internal class CardProcessingHandler(
    transaction: DefaultTransaction,
    profiler: Profiler,
    paymentTextDisplayer: PaymentAccessoryOperations,
    paymentTextDisplayerHelper: PaymentAccessoryDisplay,
    processingOptionsContainer: ProcessingOptionsContainer,
    paymentWorkflow: AbstractPaymentWorkflow,
    @Suppress("UNUSED_PARAMETER") fragmentFactory: TransactionStateFactory
) : CardProcessingListener(transaction, profiler, paymentTextDisplayer, paymentTextDisplayerHelper, processingOptionsContainer, paymentWorkflow)
