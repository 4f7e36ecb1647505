/*
 * Turns the accessory's callback-based tip prompt into a suspending call that returns a
 * CommonResult. Only basic tipping parameters reach the accessory; the other parameter kinds fail
 * at once with an accessory error. Listener callbacks resume the waiting coroutine through
 * resumeIfActive, so a callback that arrives after cancellation, or after an earlier callback, is
 * ignored. If the caller is cancelled while waiting, the accessory is aborted and the cancellation
 * is rethrown. For Total parameters, the amount that was entered is turned into a tip by
 * subtracting the transaction amount.
 */
package io.mpos.accessories.miura.obfuscated

import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.AskForTipListener
import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.math.BigDecimal
import java.util.concurrent.CancellationException

class MiuraTippingComponent2(private val basicAccessory: TipRequestComponent) : AccessoryComponent, TippingAccessoryComponent {

    /**
     * Type, busy state and abort all go straight to the wrapped component, so this class keeps no
     * state of its own.
     */
    override val type: AccessoryComponentType
        get() = basicAccessory.type

    override val isBusy: Boolean
        get() = basicAccessory.isBusy

    override fun abort() {
        basicAccessory.abort()
    }

    override suspend fun askForTip(parameters: TippingParameters, transactionParameters: TransactionParameters): CommonResult<TipResult, MposError> {
        // This when is an expression with no else branch, so any new TippingParameters subtype
        // must get a branch here before the code compiles.
        return when (parameters) {
            is TippingParameters.BasicTippingParameters -> askForBasicTip(parameters, transactionParameters)
            is TippingParameters.Percentage -> notSupported("percentage tipping")
            is TippingParameters.Fixed -> notSupported("fixed tipping")
            is TippingParameters.PercentageChoice -> notSupported("percentage choice tipping")
        }
    }

    private fun notSupported(features: String): CommonResult<TipResult, MposError> {
        return CommonResult.Error(DefaultMposError(
                ErrorType.ACCESSORY_ERROR,
                "The accessory does not support $features yet!"
        ))
    }

    private suspend fun askForBasicTip(parameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters): CommonResult<TipResult, MposError> {
        val tipResult: CommonResult<TipResult, MposError> = try {
            // Suspends until exactly one listener callback resumes it; requestTip is only started
            // once the continuation exists, so even an immediate callback is caught.
            suspendCancellableCoroutine { continuation ->
                val listener = object : AskForTipListener {
                    override fun success(tipAmount: BigDecimal) {
                        resumeWithTip(continuation, TipResult.Accept(tipAmount))
                    }

                    override fun cancel() {
                        resumeWithTip(continuation, TipResult.Cancel)

                    }

                    // Accessory failures come back as an Error value, not as an exception.
                    override fun failure(error: MposError) {
                        resumeWithResult(continuation, CommonResult.Error(error))
                    }
                }
                basicAccessory.requestTip(parameters, transactionParameters, listener)
            }
        } catch (exception: CancellationException) {
            abort()
            throw exception
        }

        return try {
            val result = if (tipResult is CommonResult.Success) {
                var tipResultValue = tipResult.value
                // Example: a Total prompt where the customer enters 12.50 on a 10.00 transaction
                // gives Accept(2.50); Accept results for other basic parameters are passed through
                // as entered.
                if (tipResultValue is TipResult.Accept && parameters is TippingParameters.BasicTippingParameters.Total) {
                    tipResultValue = TipResult.Accept(tipResultValue.amount.subtract(transactionParameters.amount))
                }
                CommonResult.Success(tipResultValue)
            } else {
                // Error results pass through unchanged, and Cancel passes through the success
                // branch unchanged.
                tipResult
            }
            result
        } catch (exception: CancellationException) {
            abort()
            throw exception
        }
    }

    companion object {
        private fun resumeWithTip(
                continuation: CancellableContinuation<CommonResult<TipResult, MposError>>,
                result: TipResult
        ) {
            resumeIfActive(continuation, CommonResult.Success(result))
        }

        private fun resumeWithResult(
                continuation: CancellableContinuation<CommonResult<TipResult, MposError>>,
                result: CommonResult<TipResult, MposError>
        ) {
            resumeIfActive(continuation, result)
        }

        private fun resumeIfActive(
                continuation: CancellableContinuation<CommonResult<TipResult, MposError>>,
                result: CommonResult<TipResult, MposError>
        ) {
            // Resuming a continuation that is already resumed throws, so this check keeps late or
            // repeated callbacks harmless.
            if (continuation.isActive) {
                continuation.resumeWith(Result.success(result))
            }
        }
    }
}
