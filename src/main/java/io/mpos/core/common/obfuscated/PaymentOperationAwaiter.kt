/*
 * Turns the callback-based prompt display of the payment accessory into suspending calls. Each
 * function suspends the caller and asks the display to show a prompt on the transaction's
 * accessory. It resumes with Success(Unit) when the accessory reports success, or with Error
 * carrying the MposError on failure. Both cast the transaction's accessory to PaymentAccessory
 * before use.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.DefaultTransaction
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal object PaymentOperationAwaiter {
/**
 * Shows a type prompt filled from the transaction's type, amount and currency; the
 * LocalizationPrompt passed to the success callback is not used.
 */
internal suspend fun awaitPrompt(display: PaymentAccessoryDisplay, prompt: LocalizationPrompt, transaction: DefaultTransaction) = suspendCancellableCoroutine<CommonResult<Unit, MposError>> { continuation ->
    display.showTypePrompt(transaction.accessory as PaymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
            object : GenericOperationSuccessListener<Accessory, LocalizationPrompt> {
                override fun onOperationSuccess(source: Accessory?, result: LocalizationPrompt?) {
                    // No cancellation handler is registered; if the caller was cancelled first,
                    // this resume is ignored by the cancellable continuation.
                    continuation.resume(CommonResult.Success(Unit))
                }
            }, object : GenericOperationFailureListener<Accessory> {
        override fun onOperationFailure(source: Accessory?, error: MposError) {
            // Failure resumes normally instead of throwing, so the caller receives the accessory
            // error as a value.
            continuation.resume(CommonResult.Error(error))
        }
    }), prompt, transaction.type, transaction.amount, transaction.currency)
}

/**
 * Works like awaitPrompt, but shows a status prompt that also receives the transaction's status
 * code and workflow, with promptArguments spread into the call's trailing vararg.
 */
internal suspend fun awaitPromptWithStatus(display: PaymentAccessoryDisplay, prompt: LocalizationPrompt, transaction: DefaultTransaction, promptArguments: Array<String>) = suspendCancellableCoroutine<CommonResult<Unit, MposError>> { continuation ->

    display.showStatusPromptWithArgs(transaction.accessory as PaymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
            object : GenericOperationSuccessListener<Accessory, LocalizationPrompt> {
                override fun onOperationSuccess(source: Accessory?, result: LocalizationPrompt?) {
                    continuation.resume(CommonResult.Success(Unit))
                }
            }, object : GenericOperationFailureListener<Accessory> {
        override fun onOperationFailure(source: Accessory?, error: MposError) {
            continuation.resume(CommonResult.Error(error))
        }
    }), prompt, transaction.statusDetails.code, transaction.type, transaction.workflow, transaction.amount, transaction.currency, *promptArguments)
}
}
