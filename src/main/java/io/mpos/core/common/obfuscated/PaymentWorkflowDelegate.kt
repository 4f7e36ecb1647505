/*
 * Chooses the workflow that a charge or refund runs through and hands every PaymentWorkflow call
 * to it. ChargeRefundWorkflow implements the interface by Kotlin delegation to the object that
 * createWorkflow returns. The choice depends on the transaction's payment details source, its mode
 * and the configured processing options. Only the provider for the chosen branch is asked for an
 * instance.
 */
package io.mpos.core.common.obfuscated

import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory
import io.mpos.transactions.TransactionMode

import java.util.EnumSet

import javax.inject.Inject
import javax.inject.Provider

class ChargeRefundWorkflow @Inject constructor(
    configuration: Configuration,
    transaction: DefaultTransaction,
    paymentOfflineIccChargeWorkflow: Provider<PaymentOfflineIccChargeWorkflow>,
    paymentChargeRefundWorkflowFactory: PaymentChargeRefundWorkflowFactory,
    paymentUsMagstripeChargeWorkflow: Provider<PaymentUsMagstripeChargeWorkflow>,
    paymentMagstripeChargeWorkflow: Provider<MagstripeChargeWorkflow>,
    paymentMotoWorkflow: Provider<PaymentMotoWorkflow>,
) : PaymentWorkflow by createWorkflow(
    configuration,
    transaction,
    paymentOfflineIccChargeWorkflow,
    paymentChargeRefundWorkflowFactory,
    paymentUsMagstripeChargeWorkflow,
    paymentMagstripeChargeWorkflow,
    paymentMotoWorkflow,
) {

    private companion object {
        /**
         * Runs once, while the delegate expression is evaluated during construction, so the choice
         * holds for the instance's whole lifetime. A later change to the transaction's source or
         * mode does not switch workflows.
         */
        fun createWorkflow(
            configuration: Configuration,
            transaction: DefaultTransaction,
            paymentOfflineIccChargeWorkflow: Provider<PaymentOfflineIccChargeWorkflow>,
            paymentChargeRefundWorkflowFactory: PaymentChargeRefundWorkflowFactory,
            paymentUsMagstripeChargeWorkflow: Provider<PaymentUsMagstripeChargeWorkflow>,
            paymentMagstripeChargeWorkflow: Provider<MagstripeChargeWorkflow>,
            paymentMotoWorkflow: Provider<PaymentMotoWorkflow>,
        ): PaymentWorkflow {

            // Quick chip reaches only the factory-created ICC and NFC workflows; the offline,
            // magstripe and manual workflows come from providers that never receive it.
            val quickChipEnabled = ProcessingOptions.Behavior.QUICK_CHIP in configuration.processingOptionsContainer.accessoryBehaviors
            val isUSMagstripeEnabled = configuration.processingOptionsContainer.isUSMagstripeEnabled
            return when (transaction.paymentDetails.source) {
                PaymentDetailsSource.ICC -> {
                    // Offline ICC gets its own workflow; any other mode goes to the factory with
                    // ICC as the only active interface.
                    if (transaction.mode == TransactionMode.OFFLINE) {
                        paymentOfflineIccChargeWorkflow.get()
                    } else {
                        paymentChargeRefundWorkflowFactory.create(EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC), quickChipEnabled)
                    }
                }
                // Fallback swipes are handled exactly like regular swipes; the US magstripe option
                // alone decides which workflow is used.
                PaymentDetailsSource.MAGNETIC_STRIPE, PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK -> {
                    if (isUSMagstripeEnabled) {
                        paymentUsMagstripeChargeWorkflow.get()
                    } else {
                        paymentMagstripeChargeWorkflow.get()
                    }
                }
                PaymentDetailsSource.NFC_ICC, PaymentDetailsSource.NFC_MAGSTRIPE -> {
                    // Both contactless sources get the same set of three active interfaces: NFC,
                    // ICC and magstripe.
                    paymentChargeRefundWorkflowFactory.create(EnumSet.of(AbstractCardProcessingModule.ActiveInterface.NFC, AbstractCardProcessingModule.ActiveInterface.ICC, AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE), quickChipEnabled)
                }
                PaymentDetailsSource.MANUAL -> {
                    paymentMotoWorkflow.get()
                }
                else -> {
                    // Any other source throws IllegalStateException from the constructor, so no
                    // ChargeRefundWorkflow is created for it.
                    error("Can't initialized the workflow based on source ${transaction.paymentDetails.source}")
                }
            }
        }
    }
}
