/*
 * Chooses the PaymentWorkflow implementation from the transaction type and, for charges, the
 * workflow type. The candidates arrive as javax Providers, so only the selected workflow is
 * actually constructed, through get().
 */
package io.mpos.shared.provider

import dagger.Module
import dagger.Provides
import io.mpos.core.common.obfuscated.ChargeRefundWorkflow
import io.mpos.core.common.obfuscated.GiftCardTransactionWorkflow
import io.mpos.core.common.obfuscated.PaymentWorkflow
import io.mpos.core.common.obfuscated.RefundWorkflowSelector
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType
import javax.inject.Provider

@Module
class WorkflowModule {
    @Provides
    fun providePaymentWorkflow(
            paymentWorkflowForCharge: Provider<ChargeRefundWorkflow>,
            giftCardTransactionWorkflow: Provider<GiftCardTransactionWorkflow>,
            paymentWorkflowForRefund: Provider<RefundWorkflowSelector>,
            transaction: DefaultTransaction): PaymentWorkflow {
        val provider: Provider<*>
        when(transaction.type) {
            // A CHARGE whose workflow is GIFT_CARD goes to the gift-card workflow, and any other
            // charge goes to the charge/refund workflow.
            TransactionType.CHARGE -> provider = if (transaction.workflow == TransactionWorkflowType.GIFT_CARD) giftCardTransactionWorkflow else paymentWorkflowForCharge
            TransactionType.PREAUTHORIZE, TransactionType.VERIFICATION -> provider = paymentWorkflowForCharge
            TransactionType.REFUND -> provider = paymentWorkflowForRefund
            // These gift-card operations always use the gift-card workflow; any type not listed in
            // the branches throws IllegalStateException.
            TransactionType.ACTIVATION, TransactionType.BALANCE_INQUIRY, TransactionType.CASHOUT  -> provider = giftCardTransactionWorkflow
            else ->
                throw IllegalStateException("")
        }

        // Provider<*> loses the element type, so the instance is cast back to PaymentWorkflow at
        // runtime.
        return provider.get() as PaymentWorkflow
    }
}
