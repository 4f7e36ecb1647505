/*
 * Decides from a card's magstripe service code whether the payment may go on, must switch to chip
 * insertion, or must be refused. The decision reaches the listener as onUpdate with a
 * DetectCardState or as onStop. Before stopping, it may relabel the transaction's payment details
 * from chip fallback to plain magstripe.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.DetectCardState.CARD_NOT_SUPPORTED
import io.mpos.core.common.obfuscated.DetectCardState.INSERT_REQUIRED
import io.mpos.logger.logDebug
import io.mpos.logger.logInfo
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionMode
import io.mpos.core.common.obfuscated.MagstripeRefundWorkflow.MagstripeWrapperProvider

class MagstripeServiceCodeWorkflow(
        private val transaction: DefaultTransaction,
        private val processingOptionsContainer: ProcessingOptionsContainer,
        private val magstripeWrapperProvider: MagstripeWrapperProvider,
        private val schemesContainer: PaymentDetailsSchemesContainer,
        private val listener: CompletionListener
) : BaseWorkflow() {

    private val logTag = "MagstripeServiceCodeVerificationWorkflowFragment"

    /**
     * Checks run when the transaction is offline, or when the accessory behaviours lack the
     * extended backend service-code check. For example, an online transaction with that behaviour
     * present gives false, so execute goes straight to onStop.
     */
    private fun shouldCheckServiceCode(): Boolean {
        return transaction.mode == TransactionMode.OFFLINE
                || !processingOptionsContainer.accessoryBehaviors.contains(ProcessingOptions.Behavior.EXTENDED_MAGSTRIPE_SERVICE_CODE_BACKEND_CHECKS)
    }

    private fun evaluateServiceCode() {

        val serviceCode = magstripeWrapperProvider.provide(transaction.paymentDetails).magstripeInformation.serviceCode

        if (serviceCode == null) {
            logInfo(logTag, "No service code found on card, card not supported")
            listener.onUpdate(CARD_NOT_SUPPORTED)
        } else {
            logDebug(logTag, "Evaluating service code: " + serviceCode)
            // The payment details must be a DefaultPaymentDetails; any other type makes this cast
            // throw. The fallback fields are read and written through it below.
            val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails

            // Insertion is demanded only for a chip card that is not already a fallback read and
            // only when ICC is an allowed source. A fallback read of a chip card skips this branch
            // and is judged by the next one.
            if (serviceCode.serviceCodeIndicatesChipPresent() && !paymentDetails.isFallback && processingOptionsContainer.isSourceAllowed(PaymentDetailsSource.ICC)) {
                logInfo(logTag, "Card has a chip, insert required")
                listener.onUpdate(INSERT_REQUIRED)
            } else if (schemesContainer.isMagstripeLimitServiceCodeChecks || serviceCode.serviceCodeIndicatesGoodsAndServicesAllowed()) {
                // A fallback read whose service code shows no chip cannot be a chip fallback, so
                // the details are reset to a plain magnetic-stripe read with an unknown reason.
                if (!serviceCode.serviceCodeIndicatesChipPresent() && paymentDetails.isFallback) {
                    logInfo(logTag, "Card does not have a chip but we thought this was a magstripe fallback; setting to pure magstripe instead")
                    paymentDetails.isFallback = false
                    paymentDetails.fallbackReason = PaymentDetailsFallbackReason.UNKNOWN
                    paymentDetails.source = PaymentDetailsSource.MAGNETIC_STRIPE
                }
                listener.onStop()
            } else {
                logInfo(logTag, "Goods/services are not allowed")
                listener.onUpdate(CARD_NOT_SUPPORTED)
            }
        }
    }

    override fun execute() {
        if (shouldCheckServiceCode()) {
            evaluateServiceCode()
        } else {
            listener.onStop()
        }
    }
}
