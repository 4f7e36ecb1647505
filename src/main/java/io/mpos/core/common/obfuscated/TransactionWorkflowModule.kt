/*
 * Dagger module that picks which payment workflow to build for a transaction, based on its type
 * and, for charges, on its workflow kind.
 */
package io.mpos.core.common.obfuscated

import dagger.Module
import dagger.Provides
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType
import javax.inject.Provider

@Module
internal class TransactionWorkflowModule {

    @Provides
    fun providePaymentWorkflow(paymentWorkflowForCharge: Provider<ChargeRefundWorkflow>,
                               giftCardTransactionWorkflow: Provider<GiftCardTransactionWorkflow>,
                               paymentWorkflowForRefund: Provider<RefundWorkflowSelector>,
                               transaction: DefaultTransaction): PaymentWorkflow {

        // Providers are injected instead of instances, so only the chosen workflow gets
        // constructed; for example, a REFUND never builds the charge or gift-card workflow.
        val provider: Provider<*> = when (transaction.type) {
            TransactionType.CHARGE -> if (transaction.workflow == TransactionWorkflowType.GIFT_CARD) {
                giftCardTransactionWorkflow
            } else {
                paymentWorkflowForCharge
            }

            TransactionType.PREAUTHORIZE, TransactionType.VERIFICATION -> paymentWorkflowForCharge
            TransactionType.REFUND -> paymentWorkflowForRefund
            TransactionType.ACTIVATION,
            TransactionType.BALANCE_INQUIRY,
            TransactionType.CASHOUT -> giftCardTransactionWorkflow

            else -> {
                // Any other transaction type has no workflow here, so injection fails.
                throw IllegalStateException("")
            }
        }

        // The cast is unchecked, so each chosen workflow class must implement PaymentWorkflow, or
        // this throws ClassCastException.
        return provider.get() as PaymentWorkflow
    }
}
