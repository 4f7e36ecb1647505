/*
 * Runs the tip-entry dialogue on a Miura accessory's screen and reports the result to one
 * AskForTipListener per request. requestTip marks the component busy and starts a chain of
 * asynchronous steps: an optional add-tip question, number entry, limit validation, an optional
 * total confirmation, and finally an idle screen. When the idle screen reports back, the listener
 * gets success, failure or cancel and the shared state is cleared. Each step continues from an
 * interaction callback, so control passes through anonymous listeners and the companion helpers
 * rather than returning to the caller. abort only sets a flag and stops the current interaction,
 * and each ask step checks that flag before showing anything.
 */
package io.mpos.accessories.miura.obfuscated

import bolts.Task
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.input.AskForTipListener
import io.mpos.accessories.components.interaction.AbortReason
import io.mpos.accessories.components.interaction.AskForConfirmationListener
import io.mpos.accessories.components.interaction.AskForNumberListener
import io.mpos.accessories.components.interaction.ConfirmationKey
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener
import io.mpos.accessories.components.interaction.InteractionComponent
import io.mpos.accessories.components.interaction.InteractionPrompt
import io.mpos.accessories.components.interaction.parameters.InteractionParameters
import io.mpos.accessories.miura.MiuraPaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getDefaultInputAmount
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.getMaxTipAmount
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.getTransactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.Currency
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal
import java.util.concurrent.Callable

class MiuraTippingComponent(
        private val accessory: MiuraPaymentAccessory,
        private val interactionComponent: InteractionComponent
) : TipRequestComponent {
    /**
     * True from requestTip until reset. It is read by isBusy, requestTip and abort, and written
     * from interaction callbacks and from the retry's background thread, hence volatile.
     */
    @Volatile
    private var busy: Boolean = false
    /**
     * Set once per request by abort. Before opening a new interaction, each ask step reads it and
     * shows the idle screen instead, which ends the request as cancelled.
     */
    @Volatile
    private var abortRequested: Boolean = false

    /**
     * Listener of the running request, or null when idle. Its identity also tells DelayedRetryTask
     * whether the request it was made for is still the running one.
     */
    @Volatile
    private var tipListener: AskForTipListener? = null

    override val type: AccessoryComponentType
        get() = AccessoryComponentType.TIPPING

    override val isBusy: Boolean get() = this.busy

    /**
     * Must run after the listener callback in succeedTip, cancelTip and notifyFailure, because it
     * clears tipListener; afterwards a new requestTip is accepted.
     */
    private fun reset() {
        this.busy = false
        this.abortRequested = false
        this.tipListener = null
    }

    /**
     * Reports the error to the current listener, if there is one, then returns the component to
     * idle.
     */
    private fun notifyFailure(error: MposError) {
        this.tipListener?.failure(error)
        reset()
    }

    /**
     * Uses the accessory's settings and passes the amount, formatted with its currency, as the
     * prompt's single argument. It returns the localized lines for the display.
     */
    private fun buildPrompt(amount: BigDecimal, currency: Currency, prompt: LocalizationPrompt): Array<String?> {
        val localizationParameters = LocalizationPromptParameters.Builder(prompt)
                .initFromPaymentAccessory(accessory)
                .arguments(CurrencyWrapper(currency).formatAmountAndCurrency(amount))
                .build()
        return LocalizationServer.getInstance().getCenteredLocalizationArray(localizationParameters)
    }

    private fun beginTipFlow(tipParameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters) {
        // Without the add-tip screen the flow opens number entry directly. Otherwise the question
        // is shown first, with the transaction amount in its text.
        if (!tipParameters.isShowAddTipConfirmationScreen) {
            askForTipNumber(tipParameters, transactionParameters)
            return
        }

        val prompt = buildPrompt(transactionParameters.amount, transactionParameters.currency, LocalizationPrompt.ASKING_FOR_TIP_CONFIRMATION)
        askForAddTipConfirmation(prompt, tipParameters, transactionParameters)
    }

    private fun showIdleScreen(amount: BigDecimal?, error: MposError?) {
        // Every end of the flow passes through here, and nothing reaches the listener until the
        // idle screen reports back. IdleScreenListener then turns the pair into the outcome: both
        // null means cancel, an error means failure, and otherwise it is success with the amount.
        interactionComponent.displayIdleScreen(IdleScreenListener(amount, error, this))
    }

    private fun askForAddTipConfirmation(prompt: Array<String?>, tipParameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters) {
        // After an abort no new prompt is shown; an idle screen with two nulls ends the request as
        // cancelled.
        if (this.abortRequested) {
            this.showIdleScreen(null, null)
            return
        }

        val parameters = InteractionParameters.Builder()
                .askForConfirmation(prompt)
                .showIdleScreen(false)
                .build()

        val component = this
        interactionComponent.askForConfirmation(parameters, object : AskForConfirmationListener {
            override fun aborted() {
                finishTip(component, null, null)
            }

            override fun failure(error: MposError) {
                finishTip(component, null, error)
            }

            override fun success(confirmationKey: ConfirmationKey) {
                // OK continues to number entry, and CANCEL ends the request as cancelled through
                // an idle screen with no amount.
                when (confirmationKey) {
                    ConfirmationKey.OK -> {
                        enterTipAmount(component, tipParameters, transactionParameters)
                    }
                    ConfirmationKey.CANCEL -> {
                        finishTip(component, null, null)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Confirms the total prepared by validateTipAmount. OK reports tipAmountToBeReceived as the
     * result.
     */
    private fun askForTipConfirmation(prompt: Array<String?>, tipParameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters, tipAmountToBeReceived: BigDecimal) {
        if (abortRequested) {
            showIdleScreen(null, null)
            return
        }

        val parameters = InteractionParameters.Builder()
                .askForConfirmation(prompt)
                .showIdleScreen(false)
                .build()

        val component = this
        interactionComponent.askForConfirmation(parameters, object : AskForConfirmationListener {
            override fun aborted() {
                finishTip(component, null, null)
            }

            override fun failure(error: MposError) {
                finishTip(component, null, error)
            }

            override fun success(confirmationKey: ConfirmationKey) {
                when (confirmationKey) {
                    ConfirmationKey.OK -> {
                        finishTip(component, tipAmountToBeReceived, null)
                    }
                    // Cancel on the total screen goes back one step. If the add-tip screen is
                    // enabled, that question is asked again for the transaction amount; otherwise
                    // number entry opens again.
                    ConfirmationKey.CANCEL -> if (tipParameters.isShowAddTipConfirmationScreen) {
                        val prompt = formatPrompt(component, transactionParameters.amount, transactionParameters.currency, LocalizationPrompt.ASKING_FOR_TIP_CONFIRMATION)
                        confirmTip(component, prompt, tipParameters, transactionParameters)
                    } else {
                        enterTipAmount(component, tipParameters, transactionParameters)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun askForTipNumber(tipParameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters) {
        if (abortRequested) {
            showIdleScreen(null, null)
            return
        }

        var integerDigits: Int? = tipParameters.integerDigits
        var fractionDigits: Int? = tipParameters.fractionDigits
        // If either digit count is missing, both are replaced: six integer digits, and the
        // currency's exponent as fraction digits, e.g. two for a currency with cents.
        if (integerDigits == null || fractionDigits == null) {
            integerDigits = 6
            fractionDigits = CurrencyWrapper(transactionParameters.currency, accessory.locale).exponent
        }

        // When the parameters yield no default, Total mode with
        // isZeroAmountDefaultsToTransactionAmount pre-fills zero; every other case leaves the
        // field empty.
        val defaultAmount = tipParameters.getDefaultInputAmount(getTransactionAmount(transactionParameters))
        var defaultNumber = defaultAmount
        if (defaultAmount == null) {
            defaultNumber = if (tipParameters is TippingParameters.BasicTippingParameters.Total) {
                if (tipParameters.isZeroAmountDefaultsToTransactionAmount) BigDecimal.ZERO else null
            } else
                null
        }

        // Total mode asks for the whole amount to pay and Normal mode asks for the tip alone. Both
        // modes show the transaction amount above the input.
        val prompt = ProgressBar.promptCodes(if (tipParameters is TippingParameters.BasicTippingParameters.Total) InteractionPrompt.ENTER_TOTAL_AMOUNT else InteractionPrompt.ENTER_TIP)

        val parameters = InteractionParameters.Builder()
                .askForNumber(prompt)
                .numberFormat(integerDigits, fractionDigits)
                .defaultNumber(defaultNumber)
                .displayAmountOnTop(transactionParameters.amount, transactionParameters.currency)
                .autoConfirm(false)
                .showIdleScreen(false)
                .build()

        interactionComponent.askForNumber(parameters, object : AskForNumberListener {
            override fun skip() {
                logError("MiuraTippingAccessoryComponent", "Skip not implemented")
                this.aborted(AbortReason.USER_ABORTED)
            }

            override fun aborted(abortReason: AbortReason) {
                // An abort, including one triggered through abort(), ends the request as cancelled
                // via the idle screen.
                finishTip(this@MiuraTippingComponent, null, null)
            }

            override fun failure(error: MposError) {
                finishTip(this@MiuraTippingComponent, null, error)
            }

            // The entered string is parsed with BigDecimal(String); a string that is not a decimal
            // number throws NumberFormatException here.
            override fun success(number: String) {
                validateTipAmount(this@MiuraTippingComponent, tipParameters, transactionParameters, BigDecimal(number))
            }
        })
    }

    override fun requestTip(tipParameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters, listener: AskForTipListener) {
        if (busy) {
            // The running request keeps its listener and state
            listener.failure(DefaultMposError(ErrorType.ACCESSORY_BUSY, "Asking for tip already in progress!"))
            return
        }

        // The listener and busy are set before the first step, so an abort that arrives during the
        // first interaction finds a running request.
        this.tipListener = listener
        busy = true
        beginTipFlow(tipParameters, transactionParameters)
    }

    override fun abort() {
        // Only the first abort of a running request acts. A busy interaction is aborted, so that
        // the interaction's own aborted callback ends the flow; if nothing is showing, the idle
        // screen is opened directly and the listener receives cancel.
        if (busy && !abortRequested) {
            abortRequested = true
            if (interactionComponent.isBusy) {
                interactionComponent.abort()
            } else {
                showIdleScreen(null, null)
            }
        }
    }

    companion object {

        /**
         * Tells the listener the request was cancelled, then clears the state.
         */
        fun cancelTip(component: MiuraTippingComponent) {
            component.tipListener?.cancel()
            component.reset()
        }

        fun failTip(component: MiuraTippingComponent, error: MposError) {
            component.notifyFailure(error)
        }

        fun enterTipAmount(component: MiuraTippingComponent, tipParameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters) {
            component.askForTipNumber(tipParameters, transactionParameters)
        }

        fun validateTipAmount(component: MiuraTippingComponent, tipParameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters, tipAmountToBeReceived: BigDecimal) {
            // A null maximum means no tip limit is checked.
            val maximumTipAmount = tipParameters.getMaxTipAmount(getTransactionAmount(transactionParameters))

            val enteredAmountWasTotal = tipParameters is TippingParameters.BasicTippingParameters.Total
            // In Total mode the entry is a total, so only the part above the transaction amount
            // counts against the tip limit. With an amount of 10.00, an entry of 12.50 counts as
            // 2.50 and an entry of 8.00 counts as zero.
            var enteredAmountWithoutParentheses = tipAmountToBeReceived
            if (enteredAmountWasTotal) {
                if (tipAmountToBeReceived > transactionParameters.amount) {
                    enteredAmountWithoutParentheses = tipAmountToBeReceived.subtract(transactionParameters.amount)
                } else {
                    enteredAmountWithoutParentheses = BigDecimal.ZERO
                }
            }

            // Check limits ///////////////////////////////////////////////////////////////////////////////
            if (maximumTipAmount != null && (enteredAmountWithoutParentheses.compareTo(maximumTipAmount) > 0)) {
                // Over the limit, the message states the highest allowed value in the mode's own
                // terms. In Total mode that is the limit plus the transaction amount: a 2.00 limit
                // on 10.00 shows 12.00. TipDisplayListener then restarts the flow.
                val prompt: LocalizationPrompt
                val amount: BigDecimal

                if (enteredAmountWasTotal) {
                    prompt = LocalizationPrompt.MAXIMUM_TOTAL_AMOUNT
                    amount = maximumTipAmount.add(transactionParameters.amount)
                } else {
                    prompt = LocalizationPrompt.MAXIMUM_TIP_AMOUNT
                    amount = maximumTipAmount
                }

                val text = component.buildPrompt(amount, transactionParameters.currency, prompt)
                component.interactionComponent.displayText(text, TipDisplayListener(component, tipParameters, transactionParameters))

                return
            }

            /* Normal tipping */
            if (tipParameters is TippingParameters.BasicTippingParameters.Normal) {
                // The total screen shows the transaction amount plus the tip, e.g. 10.00 and 1.50
                // give 11.50. OK on that screen reports only the tip, 1.50.
                if (tipParameters.isShowTotalAmountConfirmationScreen) {
                    val totalAmount = transactionParameters.amount.add(tipAmountToBeReceived)
                    val prompt = component.buildPrompt(totalAmount, transactionParameters.currency, LocalizationPrompt.ASKING_FOR_TOTAL_AMOUNT_CONFIRMATION)
                    component.askForTipConfirmation(prompt, tipParameters, transactionParameters, tipAmountToBeReceived)

                    return
                } else {
                    component.showIdleScreen(tipAmountToBeReceived, null)
                    return
                }
            }

            // Total tipping ///////////////////////////////////////////////////////////////////////////
            if (tipParameters is TippingParameters.BasicTippingParameters.Total) {
                // Zero entered while zero defaults to the transaction amount: ask again with a zero default.
                if (tipParameters.isZeroAmountDefaultsToTransactionAmount && tipAmountToBeReceived.compareTo(BigDecimal.ZERO) == 0) {
                    // Replacing suggestedTip with a zero amount makes getDefaultInputAmount
                    // pre-fill zero on the next entry.
                    component.askForTipNumber(tipParameters.copy(
                            suggestedTip = AmountOrPercentage.Amount(BigDecimal.ZERO)
                    ), transactionParameters)

                    return
                } else {
                    // Total below the transaction amount: ask again without a default.
                    if (tipAmountToBeReceived.compareTo(transactionParameters.amount) < 0) {
                        // A total below the transaction amount, e.g. 8.00 against 10.00, is not
                        // accepted. Clearing suggestedTip leaves the next entry without a default.
                        val updatedParams = tipParameters.copy(
                                suggestedTip = null
                        )
                        component.askForTipNumber(updatedParams, transactionParameters)

                        return
                    } else {
                        // In Total mode the reported amount is the entered total, not the part
                        // above the transaction amount: a total of 12.50 on 10.00 reports 12.50.
                        if (tipParameters.isShowTotalAmountConfirmationScreen) {
                            val prompt = component.buildPrompt(tipAmountToBeReceived, transactionParameters.currency, LocalizationPrompt.ASKING_FOR_TOTAL_AMOUNT_CONFIRMATION)
                            component.askForTipConfirmation(prompt, tipParameters, transactionParameters, tipAmountToBeReceived)

                            return
                        } else {
                            component.showIdleScreen(tipAmountToBeReceived, null)
                            return
                        }
                    }
                }
            }
        }

        /**
         * Passes the amount to the listener, then resets. When called from IdleScreenListener the
         * amount is never null.
         */
        fun succeedTip(component: MiuraTippingComponent, tipReceivedAmount: BigDecimal?) {
            component.tipListener?.success(tipReceivedAmount)
            component.reset()
        }

        fun finishTip(component: MiuraTippingComponent, tipReceivedAmount: BigDecimal?, error: MposError?) {
            // Does not notify the listener itself. The outcome is delivered only once the idle
            // screen reports success or failure.
            component.showIdleScreen(tipReceivedAmount, error)
        }

        fun confirmTip(component: MiuraTippingComponent, prompt: Array<String?>, tipParameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters) {
            component.askForAddTipConfirmation(prompt, tipParameters, transactionParameters)
        }

        fun formatPrompt(component: MiuraTippingComponent, tipAmount: BigDecimal, currency: Currency, prompt: LocalizationPrompt): Array<String?> {
            return component.buildPrompt(tipAmount, currency, prompt)
        }

        fun startTipFlow(component: MiuraTippingComponent, tipParameters: TippingParameters.BasicTippingParameters, transactionParameters: TransactionParameters) {
            component.beginTipFlow(tipParameters, transactionParameters)
        }
    }

    /**
     * If the idle screen cannot be shown, that error is reported instead of any amount or error
     * being carried.
     */
    private class IdleScreenListener(private val amount: BigDecimal?, private val error: MposError?, private val component: MiuraTippingComponent) : GenericInteractionComponentListener {
        override fun failure(error: MposError) {
            failTip(component, error)
        }

        override fun success() {
            // The order of the checks decides the outcome. No amount and no error means cancel, an
            // error wins over an amount, and only an amount with no error is reported as success.
            if (amount == null && error == null) {
                cancelTip(component)
                return
            }

            if (error != null) {
                failTip(component, error)
                return
            }

            succeedTip(component, amount)
        }
    }

    /**
     * Follows the over-limit message. On success it schedules the restart on a background thread,
     * so the interaction callback is not held for the three-second wait.
     */
    private class TipDisplayListener(private val accessory: MiuraTippingComponent, private val tipParameters: TippingParameters.BasicTippingParameters, private val transactionParameters: TransactionParameters) : GenericInteractionComponentListener {

        override fun failure(error: MposError) {
            failTip(accessory, error)
        }

        override fun success() {
            Task.callInBackground(DelayedRetryTask(accessory, tipParameters, transactionParameters))
        }

        /**
         * Sleeps for 3 seconds, then calls beginTipFlow() with the provided tip and transactionParameters.
         */
        private class DelayedRetryTask(private val accessory: MiuraTippingComponent, private val tipParameters: TippingParameters.BasicTippingParameters, private val transactionParameters: TransactionParameters): Callable<Any> {
            /**
             * Captured when the task is built, right after the message was shown; call() compares
             * it by identity.
             */
            private val listener = accessory.tipListener

            @Throws(InterruptedException::class)
            override fun call(): Any? {
                // Runs on a background thread, keeping the limit message on screen for 3 seconds
                // before the flow restarts. The flow restarts only if the same request is still
                // running; an abort requested meanwhile is honoured because each step checks
                // abortRequested first.
                Thread.sleep(3000)

                // The restart goes back to beginTipFlow, so the add-tip question is asked again
                // when enabled, rather than going straight to number entry.
                if (accessory.tipListener === listener) {
                    startTipFlow(accessory, tipParameters, transactionParameters)
                }

                return null
            }
        }
    }
}
