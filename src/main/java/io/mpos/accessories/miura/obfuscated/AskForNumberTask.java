/*
 * Asks the user to enter a number on the reader. start builds prompt codes and, when an amount is
 * shown, its currency number and exponent. It then chains a NumericInputHandler set up with digit
 * limits, masking, a default value and amount formatting. NumberPromptCallback passes the
 * handler's result, error or plain completion to finish, which may show the idle screen, then
 * complete resets state and calls failure, success or aborted with USER_ABORTED.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;

public class AskForNumberTask implements AccessoryContext, InteractionTask {

    /**
     * Package-visible so NumberPromptCallback can detach handlers from the accessory.
     */
    MiuraPaymentAccessory accessory;

    private AskForNumberInteractionParameters parameters;

    private AskForNumberListener listener;

    /**
     * Set at the end of start; abort uses a non-null value to choose the device-side abort path.
     */
    private NumericInputHandler activeHandler;

    private boolean shown;

    private boolean aborted;

    public AskForNumberTask(MiuraPaymentAccessory accessory, AskForNumberInteractionParameters parameters, AskForNumberListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    private void reset() {
        shown = false;
        aborted = false;
        activeHandler = null;
    }

    /**
     * Package-visible for NumberPromptCallback. When the idle screen is shown, its outcome is
     * ignored and the original result and error are passed on.
     */
    void finish(String result, MposError error) {
        if (!parameters.isShowIdleScreen()) {
            complete(result, error);
            return;
        }
        accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public final void failure(Accessory accessory, MposError mposError) {
                complete(result, error);
            }

            @Override
            public final void success(Accessory accessory) {
                complete(result, error);
            }
        });
    }

    /**
     * Priority: error, then result string, else abort. For example, NumberPromptCallback.onDone
     * passes (null, null), which reaches aborted with USER_ABORTED.
     */
    private void complete(String result, MposError error) {
        reset();
        if (error != null) {
            listener.failure(error);
        } else if (result != null) {
            listener.success(result);
        } else {
            listener.aborted(AbortReason.USER_ABORTED);
        }
    }

    @Override
    public void onHandlerRemoved(ResponseHandler responseHandler) {
        // Only detaches the handler from the accessory chain; the listener is not called here.
        accessory.removeChainHandler(responseHandler);
    }

    @Override
    public void onHandlerFailed(ResponseHandler responseHandler, MposError mposError) {
        // Only detaches the handler from the accessory chain; the error is not passed to the
        // listener here.
        accessory.removeChainHandler(responseHandler);
    }

    @Override
    public final void start() {
        shown = true;

        int[] prompt = ProgressBar.promptCodesWithDefault(parameters.getInteractionPrompt(), parameters.getPromptIndexes(), parameters.isDisplayAmount());

        // Missing prompt codes end the task as a failure through finish, so the idle screen is
        // still shown if requested.
        if (prompt == null) {
            finish(null, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The prompts cannot be null"));
            return;
        }

        Integer maxIntegerDigits = parameters.getIntegerDigits();
        Integer maxFractionDigits = parameters.getFractionDigits();
        BigDecimal defaultNumber = parameters.getDefaultNumber();
        boolean autoConfirm = parameters.isAutoConfirm();

        BigDecimal amount = null;
        String currencyNumber = null;
        String currencyExponent = null;

        // Currency data is computed only when the amount is displayed; otherwise amount and both
        // currency strings stay null when passed to setDefaultValueWithFormat.
        if (parameters.isDisplayAmount()) {
            amount = parameters.getAmount();
            Currency currency = parameters.getCurrency();
            CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency, accessory.getLocale());

            currencyNumber = Integer.toString(currencyWrapper.getIsoNumber());
            // Explicit fraction digits override the currency exponent. For example, fraction
            // digits 0 with a currency exponent of 2 give "0".
            currencyExponent = Integer.toString(maxFractionDigits == null ? currencyWrapper.getExponent() : maxFractionDigits);
        }

        // If abort has been recorded, no input handler is created or chained.
        if (aborted) {
            return;
        }
        activeHandler = new NumericInputHandler(accessory, prompt, accessory.getLocale(), new NumberPromptCallback(this));
        activeHandler.setDigitLimits(maxIntegerDigits, maxFractionDigits);
        activeHandler.setMasked(autoConfirm);
        activeHandler.setValue(defaultNumber);
        activeHandler.setDefaultValueWithFormat(amount, currencyNumber, currencyExponent);

        // Input reaches NumberPromptCallback only after this handler is set up in the chain.
        accessory.addAndSetupChainHandler(activeHandler);
    }

    @Override
    public final void abort() {
        if (!shown || aborted) {
            return;
        }
        aborted = true;
        if (activeHandler != null) {
            // A running prompt is aborted on the device; the abort handler reports back to this task
            accessory.addAndSetupChainHandler(new AbortHandler(accessory, this));
        } else {
            // Without a running handler, the task ends directly with null result and error, which
            // is reported as a user abort.
            finish(null, null);
        }
    }

    @Override
    public final boolean isBusy() {
        // True from start until complete resets it.
        return shown;
    }
}
