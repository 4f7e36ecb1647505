/*
 * Picks the evaluator that filters or orders the card's candidate applications for a transaction.
 * Preferred AID selection configured in the processing options, with no manual application
 * selection on the payment details, yields an evaluator built from the configured AID constraints.
 * Any other case gets a pass-through evaluator.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.workflows.evaluator.AidEvaluator
import io.mpos.transactions.Transaction

class AidEvaluatorFactory(
        private val processingOptionsContainer: ProcessingOptionsContainer
) {

    fun resolveAidEvaluator(transaction: Transaction): AidEvaluator {
        // The cast throws ClassCastException when the transaction carries any other payment
        // details type.
        val defaultPaymentDetails = transaction.paymentDetails as DefaultPaymentDetails

        return if (processingOptionsContainer.accessoryBehaviors.contains(ProcessingOptions.Behavior.PREFERRED_AID_SELECTION)
                && !defaultPaymentDetails.manualApplicationSelection) {
            val emvPriorities = processingOptionsContainer.aidConstraints
            AidApplicationEvaluator(emvPriorities)
        } else {
            PassThroughAidEvaluator()
        }
    }

}
