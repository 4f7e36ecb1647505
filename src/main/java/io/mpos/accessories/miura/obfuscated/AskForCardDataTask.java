/*
 * Collects card number, expiry date and CVV on the reader. start marks the task as started and
 * chains a MiuraGetSecureDataHandler with three prompts, and that handler reports back through the
 * SessionCallback methods of this task. Each ending (onInfo for success, onError or fail for
 * failure, onComplete for abort) calls reset before the listener, so isBusy is already false when
 * the listener runs. abort does nothing unless the task has started and is not already aborting.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForCardDataListener;
import io.mpos.accessories.components.interaction.DefaultCardData;
import io.mpos.accessories.components.interaction.parameters.AskForCardDataParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;

public class AskForCardDataTask implements SessionCallback, AccessoryContext, InteractionTask {

    private final MiuraPaymentAccessory accessory;

    private final AskForCardDataParameters parameters;

    private final AskForCardDataListener listener;

    /**
     * Set by start and cleared by reset; abort uses a non-null value to choose the device-side
     * abort path.
     */
    private MiuraGetSecureDataHandler activeHandler;

    private boolean started;

    /**
     * Blocks repeated abort calls until reset clears it.
     */
    private boolean aborting;

    public AskForCardDataTask(MiuraPaymentAccessory accessory, AskForCardDataParameters parameters, AskForCardDataListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    /**
     * State is reset before the listener runs, so a listener that starts a new interaction finds
     * this task idle; the error is null when it comes from the abort path.
     */
    final void fail(MposError mposError) {
        reset();
        listener.failure(mposError);
    }

    private void reset() {
        started = false;
        aborting = false;
        activeHandler = null;
    }

    @Override
    public void onComplete() {
        // Reports an ending without card data as a user abort, with no error.
        reset();
        listener.aborted(AbortReason.USER_ABORTED);
    }

    @Override
    public void onHandlerRemoved(ResponseHandler responseHandler) {
        // Only detaches the handler from the accessory chain; the listener is not called here.
        accessory.removeChainHandler(responseHandler);
    }

    @Override
    public void onHandlerFailed(ResponseHandler responseHandler, MposError mposError) {
        // Only detaches the handler from the accessory chain.
        accessory.removeChainHandler(responseHandler);
    }

    @Override
    public void onError(MposError error) {
        fail(error);
    }

    @Override
    public void onInfo(String pan, String expiryMonthYear, String cvv) {
        // Card data is built before reset, then handed to the listener with the task already idle.
        DefaultCardData defaultCardData = new DefaultCardData(pan, expiryMonthYear, cvv);

        reset();
        listener.success(defaultCardData);
    }

    @Override
    public final void start() {
        started = true;

        // Prompts run in the order PAN, expiry, CVV. The PAN prompt uses two display codes, the
        // first and second card-number lines. The third constructor argument is true only for the
        // CVV prompt.
        PromptCommand.PromptData[] prompts = {
            new PromptCommand.PromptData(PromptCommand.CardDataField.PAN, new int[] { CardDataField.CARD_NUMBER_FIRST_LINE.getCode(), CardDataField.CARD_NUMBER_SECOND_LINE.getCode() }, false),
            new PromptCommand.PromptData(PromptCommand.CardDataField.EXPIRY_DATE_MMYY, new int[] { CardDataField.EXPIRY_DATE_MMYY.getCode() }, false),
            new PromptCommand.PromptData(PromptCommand.CardDataField.CVV, new int[] { CardDataField.CVV.getCode() }, true)
        };

        // The task passes itself as the callback, so results come back to onInfo, onError and
        // onComplete.
        activeHandler = new MiuraGetSecureDataHandler(accessory, prompts, this);
        accessory.addAndSetupChainHandler(activeHandler);
    }

    @Override
    public final void abort() {
        // Abort before start, or a second abort, is ignored.
        if (!started || aborting) {
            return;
        }
        aborting = true;
        if (activeHandler != null) {
            // A running prompt is aborted on the device; the abort handler reports back to this task
            this.accessory.addAndSetupChainHandler(new AbortHandler(this.accessory, this));
            return;
        }
        // With no active handler, the task fails with a null error, either at once or after the
        // idle screen. CardDataIdleScreenListener calls fail whatever the display outcome.
        if (!parameters.isShowIdleScreen()) {
            fail(null);
            return;
        }
        accessory.getDisplayModule().displayIdleScreen(new CardDataIdleScreenListener(this, null));
    }

    @Override
    public final boolean isBusy() {
        // True from start until any ending resets it.
        return started;
    }
}
