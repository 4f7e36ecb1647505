/*
 * A workflow step that continues an ongoing card transaction on the payment accessory with online
 * authorization. start records the beginning of an on-device processing measurement and then calls
 * continueOnlineAuthorization. If the step is not aborted and the transaction has an accessory, it
 * first removes ARPC data that the accessory can handle natively. It then hands the transaction
 * and the forceOnline flag to the accessory's card processing module. The listener's success
 * callback ends in notifyCompleted, and its failure callback ends in notifyFailure.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.emv.TagAuthorisationResponseCode
import io.mpos.specs.helper.containsBytes
import io.mpos.transactions.Transaction

internal class ContinueOnAccessoryPayment(transaction: DefaultTransaction,
                                    workflow: AbstractPaymentWorkflow,
                                    private val forceOnline: Boolean,
        listener: FragmentCallbacks?,
        profiler: Profiler):
        TransactionWorkflowStep(transaction, workflow, listener, profiler) {

    /**
     * Looks for the authorisation response code tag in the ARPC data. It sets the ARPC to null
     * only if that value is in the accessory's list of natively supported strong customer
     * authentication codes. If the tag is absent, nothing changes.
     */
    private fun clearArpcIfSupported(accessory: PaymentAccessory) {
        // The cast throws a ClassCastException if the payment details are not a
        // DefaultPaymentDetails.
        val paymentDetails = this.transaction.paymentDetails as DefaultPaymentDetails
        val paymentDetailsIccWrapper = PaymentDetailsIccWrapper(paymentDetails)
        val dataArpc = paymentDetailsIccWrapper.getDataArpc()
        val iccConfirmTag = TLVHelper.findFirstPrimitiveItemInArray(TagAuthorisationResponseCode.TAG_BYTES, dataArpc) ?: return
        val supportedArcs: List<ByteArray> = accessory.nativelySupportedStrongCustomerAuthenticationARCs()
        val array = iccConfirmTag.value
        if (supportedArcs.containsBytes(array)) {
            paymentDetailsIccWrapper.setDataArpc(null)
        }
    }

    private fun continueOnlineAuthorization() {
        // An aborted step returns without notifying the listener.
        if (this.phase == ProcessingPhase.ABORT) return
        val accessory = this.transaction.accessory as PaymentAccessory?
        if (accessory == null) {
            this.notifyFailure(DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory null"))
            return
        }
        // This must run before the continue call so that the continuation sees the ARPC already
        // cleared.
        this.clearArpcIfSupported(accessory)
        accessory.cardProcessingModule.continueTransactionWithOnlineAuthorization(this.transaction, this.forceOnline, object : CardProcessingContinueTransactionListener {

            override fun success(accessory: PaymentAccessory, transaction: Transaction) {
                notifyCompleted()
            }

            override fun failure(accessory: PaymentAccessory, transaction: Transaction, error: MposError) {
                // Only the failure path closes the measurement, marking it "failed" before passing
                // the error on.
                ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
                notifyFailure(error)
            }
        })
    }

    override fun start() {
        ProcessingOnDeviceMeasurement.reportBegin(profiler, "ContinueOnAccessoryPaymentWorkflowFragment")
        continueOnlineAuthorization()
    }

}
