/*
 * Chooses one refund workflow from the source of the transaction's payment details and three
 * processing options in the configuration, then forwards every PaymentWorkflow call to it. The
 * choice runs in the field initializer, so it is fixed for the object's lifetime. An unsupported
 * source makes construction fail with IllegalStateException. Callers start, drive and abort it
 * like any other PaymentWorkflow.
 */
package io.mpos.core.common.obfuscated

import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory
import io.mpos.transactions.TransactionAction
import io.mpos.transactions.actionresponse.TransactionActionResponse
import io.mpos.transactions.actionsupport.TransactionActionSupport

import java.util.EnumSet

import javax.inject.Inject
import javax.inject.Provider

class RefundWorkflowSelector @Inject constructor(transaction: DefaultTransaction,
                                                 configuration: Configuration,
                                                 paymentQuickChipIccRefundWorkflow: Provider<PaymentQuickChipIccRefundWorkflow>,
                                                 paymentFullEmvRefundWorkflow: ProcessorFactory,
                                                 paymentUsMagstripeRefundWorkflow: Provider<PaymentUsMagstripeRefundWorkflow>,
                                                 paymentMagstripeRefundWorkflow: ParamsAwareFactory,
                                                 paymentChargeRefundWorkflowFactory: PaymentChargeRefundWorkflowFactory) : PaymentWorkflow {

    /**
     * The constructor parameters are not stored as properties, so they are handed to
     * selectWorkflow here. Only the one provider or factory that wins the selection is asked to
     * build a workflow.
     */
    private val workflow: PaymentWorkflow = selectWorkflow(configuration, transaction, paymentQuickChipIccRefundWorkflow, paymentFullEmvRefundWorkflow, paymentChargeRefundWorkflowFactory, paymentUsMagstripeRefundWorkflow, paymentMagstripeRefundWorkflow)

    // Picks the refund workflow that matches how the card data of the original payment was read.
    private fun selectWorkflow(configuration: Configuration, transaction: DefaultTransaction, paymentQuickChipIccRefundWorkflow: Provider<PaymentQuickChipIccRefundWorkflow>, paymentFullEmvRefundWorkflow: ProcessorFactory, paymentChargeRefundWorkflowFactory: PaymentChargeRefundWorkflowFactory, paymentUsMagstripeRefundWorkflow: Provider<PaymentUsMagstripeRefundWorkflow>, paymentMagstripeRefundWorkflow: ParamsAwareFactory): PaymentWorkflow {
        val isUSMagstripe = configuration.processingOptionsContainer.isUSMagstripeEnabled
        val isQuickChipRefund = configuration.processingOptionsContainer.isQuickChipRefundEnabled
        val isFullEmvRefund = configuration.processingOptionsContainer.isFullEmvRefundEnabled

        // The options are read before branching, but each branch looks only at the flags relevant
        // to its source.
        return when (transaction.paymentDetails.source) {
            PaymentDetailsSource.ICC -> {
                // Quick chip takes precedence: with both quick chip and full EMV enabled, an ICC
                // refund still uses the quick chip provider.
                if (isQuickChipRefund) {
                    paymentQuickChipIccRefundWorkflow.get()
                } else if (isFullEmvRefund) {
                    // The factory gets a callback that copies ICC data onto the receipt through
                    // invokeRefund.
                    paymentFullEmvRefundWorkflow.create { os: Array<Any?>, tx: DefaultTransaction -> invokeRefund(os, tx) }
                } else {
                    // This branch runs only when quick chip is disabled, so the flag passed here
                    // is always false, and the charge refund is limited to the ICC interface.
                    paymentChargeRefundWorkflowFactory.create(EnumSet.of(io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface.ICC), isQuickChipRefund)
                }
            }
            // Swiped and fallback swipes share one path. The US option chooses the dedicated
            // provider; otherwise the factory builds the workflow with the magstripe wrapper
            // constructor.
            PaymentDetailsSource.MAGNETIC_STRIPE,
            PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK -> if (isUSMagstripe) paymentUsMagstripeRefundWorkflow.get() else paymentMagstripeRefundWorkflow.create(::PaymentDetailsMagstripeWrapper)
            // Contactless refunds allow NFC, ICC and magstripe interfaces, and they pass the quick
            // chip flag through as configured.
            PaymentDetailsSource.NFC_ICC,
            PaymentDetailsSource.NFC_MAGSTRIPE -> paymentChargeRefundWorkflowFactory.create(EnumSet.of(io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface.NFC, io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface.ICC, io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE), isQuickChipRefund)
            else ->
                throw IllegalStateException("Can't initialized the workflow based on source " + transaction.paymentDetails.source)
        }
    }

    /**
     * Serves only as the receipt callback of the full EMV workflow.
     */
    private fun invokeRefund(os: Array<Any?>, transaction: DefaultTransaction) {
        IccDataHelper.applyIccDataToReceipt(os, transaction)
    }

    /**
     * This override and those below pass their arguments, nulls included, unchanged to the
     * selected workflow.
     */
    override fun abort(listener: AbortListener?) {
        workflow.abort(listener)
    }

    override fun abortAsResultOfAccessoryDisconnect() {
        workflow.abortAsResultOfAccessoryDisconnect()
    }

    override fun canBeAborted(): Boolean {
        return workflow.canBeAborted()
    }

    override fun continueWithAction(action: TransactionAction?, response: TransactionActionResponse?) {
        workflow.continueWithAction(action, response)
    }

    override fun requestAction(action: TransactionAction?, support: TransactionActionSupport?) {
        workflow.requestAction(action, support)
    }

    override fun start(listener: InternalTransactionListener?) {
        workflow.start(listener)
    }
}
