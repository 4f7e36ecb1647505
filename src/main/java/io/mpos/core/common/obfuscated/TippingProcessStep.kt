/*
 * Runs the on-device tipping stage of a transaction. It checks whether a tip may be asked for,
 * asks the accessory's tipping component, validates an accepted tip and adds it to the transaction
 * amount. execute starts runTipping on a coroutine. runTipping calls resolveTippingPlan,
 * askForTip, validateAcceptedTip and applyTipToAmount in that order, and each returns a
 * CommonResult, so the first error ends the chain. The running flag is shared by execute, the
 * coroutine's finally block and cancel. The result is reported to the profiler first and then to
 * the listener.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.TippingAccessoryComponent
import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.logger.logDebug
import io.mpos.logger.logError
import io.mpos.shared.CommonResult
import io.mpos.shared.communicationmodules.SuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingUtils
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidator
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getMaxTipAmount
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.getTransactionAmount
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.DefaultTransactionParameters
import io.mpos.utils.exhaustive

import java.math.BigDecimal
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class TippingProcessStep @JvmOverloads constructor(
    val tippingParameters: TippingParameters,
    private val validator: TippingValidator,
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ProcessStep {

    /**
     * Set to true by execute before launching and cleared in the coroutine's finally block; while
     * true, a second execute fails and cancel is allowed to act.
     */
    private var running = false
    private val tag = javaClass.simpleName

    /**
     * One scope serves every execute call on this instance; CoroutineScope adds a Job when the
     * context has none, which is what cancel looks up.
     */
    private val scope = CoroutineScope(coroutineDispatcher)

    override fun execute(
        interaction: TransactionStepContext,
        listener: SuccessFailureListener,
        profiler: Profiler
    ) {
        // A second start while one is running fails at once, without touching the profiler or
        // launching anything.
        if (running) {
            listener.onFailure(
                DefaultMposError(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    "Request to start TippingProcessStep but is already running!"
                )
            )
            return
        }

        // The measurement opened here is closed inside the coroutine, by the outcome mapping
        // further down.
        profiler.beginMeasurement(
            Profiler.Category.TIPPING,
            "starting transaction with tipping"
        )
        // Set before launch, so a cancel issued right after execute returns already sees the step
        // as running.
        running = true

        // execute returns immediately; the listener is called later from the dispatcher's thread.
        scope.launch {
            val executionResult: CommonResult<Any, MposError> =
                try {
                    // Expected failures come back as CommonResult.Error values; the catch blocks
                    // only handle thrown exceptions.
                    runTipping(interaction)
                } catch (me: MposRuntimeException) {
                    // The MposError carried by the exception is passed on unchanged.
                    CommonResult.Error(me.error)
                } catch (ce: InterruptedException) {
                    // An interrupted or cancelled step is reported as a cancelled tip
                    CommonResult.Success(
                        value = TipResult.Cancel
                    )
                } catch (ce: CancellationException) {
                    // Cancelling the job via cancel() lands here, and it becomes a Success, so the
                    // listener sees onSuccess rather than onFailure.
                    CommonResult.Success(
                        value = TipResult.Cancel
                    )
                } catch (t: Throwable) {
                    // Any other throwable is logged, and its message becomes the error's developer
                    // info, which may be null.
                    logError(tag, "crashed for unknown reasons", t)
                    CommonResult.Error(
                        DefaultMposError(
                            ErrorType.INTERNAL_INCONSISTENCY,
                            t.message
                        )
                    )
                } finally {
                    // Cleared before the listener is notified, so the listener may start this step
                    // again without getting the already-running failure.
                    running = false
                }

            logDebug(tag, "finished with: $executionResult")

            // Profiler outcome: a cancelled or finished tip ends the measurement normally; a
            // skipped step or an error ends it with an error text.
            when (executionResult) {
                is CommonResult.Success -> when (val tipOutcome = executionResult.value) {
                    is TippingOutcome.TippingCompleted -> {
                        // A tip the customer cancelled on the device still counts as a completed
                        // step, not as a failure.
                        if (tipOutcome.tipResult is TipResult.Cancel) {
                            profiler.endMeasurement(
                                Profiler.Category.TIPPING,
                                "tipping got canceled"
                            )
                        } else {
                            profiler.endMeasurement(
                                Profiler.Category.TIPPING,
                                "completed tipping"
                            )
                        }
                    }
                    is TippingOutcome.TippingSkipped -> {
                        // A skipped tip is logged as a measurement error, even though the listener
                        // below still gets onSuccess.
                        profiler.endMeasurementWithError(
                            Profiler.Category.TIPPING,
                            tipOutcome.message
                        )
                    }
                }
                is CommonResult.Error -> {
                    profiler.endMeasurementWithError(
                        Profiler.Category.TIPPING,
                        executionResult.error.developerInfo
                    )
                }
            }
            // The listener is notified only after the measurement has been closed.
            when (executionResult) {
                is CommonResult.Success -> {
                    // No value is passed; an accepted tip is visible to callers only through the
                    // changed transaction parameters.
                    listener.onSuccess(null)
                }
                is CommonResult.Error -> {
                    listener.onFailure(executionResult.error)
                }
            }
        }
    }

    override fun cancel() {
        // Cancels only the launched children, so the scope stays usable for later execute calls;
        // cancellation is cooperative and takes effect at a suspension point such as askForTip.
        if (running) {
            scope.coroutineContext[Job]?.cancelChildren()
        }
    }

    /**
     * Passes the tip, tippingParameters and a DefaultTransactionParameters built from parameters
     * to the validator; on success it returns the same Accept, and on failure it builds a
     * PARAMETER_INVALID error naming the amount and the validator's message.
     */
    private fun validateAcceptedTip(
        tipResult: TipResult.Accept,
        parameters: DefaultTransactionParameters
    ): CommonResult<TipResult, MposError> {
        val validResult = validator.validate(
            tip = tipResult.amount,
            parameters = tippingParameters,
            transactionParameters = DefaultTransactionParameters(parameters)
        )

        when (validResult) {
            is CommonResult.Success -> {
                return CommonResult.Success(value = tipResult)
            }
            is CommonResult.Error -> {
                val validationError = validResult.error
                return CommonResult.Error(
                    DefaultMposError(
                        ErrorType.PARAMETER_INVALID,
                        "Tip amount (${tipResult.amount}) is not valid: ${validationError.message}"
                    )
                )
            }
        }.exhaustive
    }

    /**
     * Checks preconditions in a fixed order and returns the first failure. Cancel means tipping is
     * skipped without error, and ContinueWithTipping carries the component and parameters for
     * runTipping.
     */
    private fun resolveTippingPlan(interaction: TransactionStepContext):
        CommonResult<TippingDecision, MposError> {
        // A process identifier means the transaction was already registered, so tipping is
        // refused.
        if (interaction.processIdentifier != null) {
            return CommonResult.Error(
                DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Asking for tip is not possible when starting with the session " +
                        "identifier, the transaction was already registered."
                )
            )
        }

        // Parameters of any other type are treated as an internal inconsistency, not as invalid
        // input.
        val defaultTransactionParameters = interaction.transactionParameters
            as? DefaultTransactionParameters
            ?: return CommonResult.Error(
                DefaultMposError(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    "no TX parameters"
                )
            )

        // A tip already given in the parameters blocks asking for another one on the device.
        if (defaultTransactionParameters.includedTipAmount != null) {
            return CommonResult.Error(
                DefaultMposError(
                    ErrorType.PARAMETER_INVALID,
                    "Adding tip on device cannot be requested " +
                        "if you have already specified includedTipAmount in TransactionParameters!"
                )
            )
        }

        val device = interaction.accessory
        val tippingAccessoryComponent =
            device.getAccessoryComponent(AccessoryComponentType.TIPPING)
        // An accessory without a tipping component leads to skipping the tip, not to an error; a
        // busy component is an error.
        if (tippingAccessoryComponent !is TippingAccessoryComponent) {
            return CommonResult.Success(value = TippingDecision.Cancel)
        } else if (tippingAccessoryComponent.isBusy) {
            return CommonResult.Error(
                DefaultMposError(
                    ErrorType.ACCESSORY_BUSY,
                    "The accessory is busy!"
                )
            )
        }

        // Each of the three preset percentages is turned into an amount and compared with the cap.
        // For example, if they come to 5.00, 7.50 and 10.00 with a maxTipAmount of 8.00, the third
        // exceeds it and the whole step fails.
        if (tippingParameters is TippingParameters.PercentageChoice) {
            val customParameters = tippingParameters.customParameters

            // A null maximum means no cap, so the percentage check is skipped.
            val maxTipAmount: BigDecimal? =
                customParameters.getMaxTipAmount(
                    transactionAmount = defaultTransactionParameters.getTransactionAmount()
                )

            if (maxTipAmount != null) {
                // Explicit fractionDigits take priority over the currency's own exponent.
                val exponent = customParameters.fractionDigits ?: CurrencyWrapper(
                    defaultTransactionParameters.currency
                ).exponent

                if (TippingUtils.tipAmountForPercentage(
                        transactionAmount = defaultTransactionParameters.amount,
                        percentage = tippingParameters.percentage1,
                        fractionDigits = exponent
                    ) > maxTipAmount ||
                    TippingUtils.tipAmountForPercentage(
                        transactionAmount = defaultTransactionParameters.amount,
                        percentage = tippingParameters.percentage2,
                        fractionDigits = exponent
                    ) > maxTipAmount ||
                    TippingUtils.tipAmountForPercentage(
                        transactionAmount = defaultTransactionParameters.amount,
                        percentage = tippingParameters.percentage3,
                        fractionDigits = exponent
                    ) > maxTipAmount
                ) {
                    return CommonResult.Error(
                        DefaultMposError(
                            ErrorType.PARAMETER_INVALID,
                            "One of the percentage choices exceeds maxTipAmount"
                        )
                    )
                }
            }
        }

        return CommonResult.Success(
            value = TippingDecision.ContinueWithTipping(
                tippingAccessoryComponent = tippingAccessoryComponent,
                defaultTransactionParameters = defaultTransactionParameters
            )
        )
    }

    /**
     * Returns an error, a skipped outcome or a completed outcome; only a validated Accept changes
     * the transaction parameters.
     */
    private suspend fun runTipping(
        interaction: TransactionStepContext
    ): CommonResult<TippingOutcome, MposError> {
        val tippingDecision = when (val result = resolveTippingPlan(interaction)) {
            is CommonResult.Success -> result.value
            is CommonResult.Error -> return CommonResult.Error(result.error)
        }

        when (tippingDecision) {
            is TippingDecision.Cancel -> {
                return CommonResult.Success(
                    value = TippingOutcome.TippingSkipped(
                        "device doesn't support tipping, continue transaction without tipping"
                    )
                )
            }
            is TippingDecision.ContinueWithTipping -> { /* continue below */ }
        }
        // The cast cannot fail, because the Cancel branch has already returned.
        val accessory: TippingAccessoryComponent = (
            tippingDecision as
                TippingDecision.ContinueWithTipping
            ).tippingAccessoryComponent

        val defaultParameters = tippingDecision.defaultTransactionParameters

        // The state is set before asking, so observers see the tip prompt state while the
        // accessory waits for input.
        interaction.setStateDetails(
            TransactionProcessDetailsStateDetails.PREPARING_TRANSACTION_ASKING_FOR_TIP)

        // The accessory gets a separately constructed parameters object, while the tip is later
        // applied to defaultParameters, the object held by the step context.
        val transactionParameters = DefaultTransactionParameters(defaultParameters)

        val askResult = accessory.askForTip(
            tippingParameters = tippingParameters,
            transactionParameters = transactionParameters
        )

        val tipResult: TipResult = when (askResult) {
            is CommonResult.Success -> askResult.value
            is CommonResult.Error -> return CommonResult.Error(askResult.error)
        }

        // Only accepted tips are validated; other results pass through unchanged, and a validation
        // error returns before any amount is changed.
        val validatedTipResult: TipResult = if (tipResult is TipResult.Accept) {
            when (val res = validateAcceptedTip(tipResult, defaultParameters)) {
                is CommonResult.Success -> res.value
                is CommonResult.Error -> return CommonResult.Error(res.error)
            }
        } else {
            tipResult
        }

        // Only here is the transaction amount changed.
        if (validatedTipResult is TipResult.Accept) {
            applyTipToAmount(
                tipAmount = validatedTipResult.amount,
                parameters = defaultParameters
            )
        }

        val completedTipResult = TippingOutcome.TippingCompleted(tipResult = validatedTipResult)

        return CommonResult.Success(value = completedTipResult)
    }

    /**
     * Changes parameters in place: it adjusts the amount and then sets includedTipAmount. For
     * example, with Normal parameters, an amount of 20.00 and a tip of 3.00 give an amount of
     * 23.00 and a tip of 3.00; any parameter type not listed returns without changing anything.
     */
    private fun applyTipToAmount(tipAmount: BigDecimal, parameters: DefaultTransactionParameters) {
        var tipToSet: BigDecimal? = tipAmount

        when (val currentTippingParameters = tippingParameters) {
            is TippingParameters.BasicTippingParameters.Normal,
            is TippingParameters.Percentage,
            is TippingParameters.PercentageChoice -> {
                parameters.amount += tipAmount
            }
            is TippingParameters.BasicTippingParameters.Total -> {
                parameters.amount += tipAmount
                // compareTo is used instead of equals so that a zero tip of any scale, such as 0
                // or 0.00, clears includedTipAmount.
                if (tipAmount.compareTo(BigDecimal.ZERO) == 0) {
                    tipToSet = null
                }
            }
            is TippingParameters.Fixed -> {
                // For Fixed parameters, the new total and the tip both come from the parameters'
                // own methods, based on the original amount, and the tipAmount argument is not
                // used.
                val originalAmount = parameters.amount
                parameters.amount = currentTippingParameters.getTotalAmount(
                    originalAmount = originalAmount,
                    currency = parameters.currency
                )
                tipToSet = currentTippingParameters.getTipAmount(
                    originalAmount = originalAmount,
                    currency = parameters.currency
                )
            }
            else -> return
        }

        // Set last, so it reflects whichever branch ran above.
        parameters.includedTipAmount = tipToSet
    }
}
