/*
 * Shows a prompt and waits for a key that the caller accepts. start displays the text, centred if
 * asked. Once the text is shown, a KeyboardStatusHandler is chained and its key events pass
 * through onKeyEvent to onKeyIfExpected. Every ending (accepted key, display or handler error,
 * abort) goes through finish, which may show the idle screen, and then complete, which resets
 * state and makes one listener call. The shown and aborted flags let late display callbacks be
 * ignored.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationServer;

public class AskForConfirmationTask implements AccessoryContext, InteractionTask {

    private MiuraPaymentAccessory accessory;

    private AskForConfirmationInteractionParameters parameters;

    private AskForConfirmationListener listener;

    /**
     * Set only after the prompt text was displayed; abort removes it from the chain when present.
     */
    private KeyboardStatusHandler activeHandler;

    /**
     * True from start until complete resets it; it also serves as the busy flag.
     */
    private boolean shown;

    private boolean aborted;

    public AskForConfirmationTask(MiuraPaymentAccessory accessory, AskForConfirmationInteractionParameters parameters, AskForConfirmationListener listener) {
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
     * Ignored after abort or after the task ended, so a late display failure does not report a
     * second outcome.
     */
    private void onDisplayError(Accessory accessory, MposError error) {
        if (aborted || !shown) {
            return;
        }
        finish(null, error);
    }

    /**
     * Ignored after abort, so no keyboard handler is chained for an interaction that has already
     * ended; the display result itself is not used.
     */
    private void onDisplayed(Accessory accessory, String[] result) {
        if (aborted || !shown) {
            return;
        }
        activeHandler = new KeyboardStatusHandler(this.accessory, this, (handler, event) -> onKeyEvent(handler, event));
        this.accessory.addAndSetupChainHandler(activeHandler);
    }

    /**
     * Keys outside the accepted set are ignored and the handler stays chained. For example, with
     * accepted keys {OK}, a CANCEL press does nothing.
     */
    private void onKeyIfExpected(ConfirmationKey key, ResponseHandler handler) {
        if (!parameters.getConfirmationKeys().contains(key)) {
            return;
        }
        // The handler is removed before finish, so no further key events reach the task.
        accessory.removeChainHandler(handler);
        finish(key, null);
    }

    private void finish(ConfirmationKey key, MposError error) {
        if (!parameters.isShowIdleScreen()) {
            complete(key, error);
            return;
        }
        // The idle screen outcome does not matter: both callbacks complete with the original key
        // and error, so an idle screen failure is never reported.
        accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public final void failure(Accessory accessory, MposError mposError) {
                complete(key, error);
            }

            @Override
            public final void success(Accessory accessory) {
                complete(key, error);
            }
        });
    }

    /**
     * Key events other than the four listed cause no action.
     */
    private void onKeyEvent(ResponseHandler handler, AccessoryKeyEvent event) {
        switch (event) {
            case OK:
                onKeyIfExpected(ConfirmationKey.OK, handler);
                break;
            case CANCEL:
                onKeyIfExpected(ConfirmationKey.CANCEL, handler);
                break;
            case BACK:
                onKeyIfExpected(ConfirmationKey.BACK, handler);
                break;
            case NUMERIC:
                onKeyIfExpected(ConfirmationKey.NUMERIC, handler);
                break;
        }
    }

    /**
     * Reset comes first, so isBusy is false when the listener runs. An error wins over a key. With
     * both values null, as on the abort path, the listener gets aborted.
     */
    private void complete(ConfirmationKey key, MposError error) {
        reset();
        if (error != null) {
            listener.failure(error);
        } else if (key != null) {
            listener.success(key);
        } else {
            listener.aborted();
        }
    }

    @Override
    public void onHandlerRemoved(ResponseHandler responseHandler) {
    }

    @Override
    public void onHandlerFailed(ResponseHandler responseHandler, MposError mposError) {
        // A failing keyboard handler is detached and the task ends as a failure, through the
        // idle-screen step if configured.
        accessory.removeChainHandler(responseHandler);
        finish(null, mposError);
    }

    @Override
    public final void start() {
        shown = true;

        String[] prompt = parameters.getPrompt();
        if (parameters.isCenterText()) {
            // Lines are centred to the display module's line width.
            prompt = LocalizationServer.centerArrayLines(prompt, accessory.getDisplayModule().getLineWidth());
        }
        // Display success leads to onDisplayed and display failure to onDisplayError.
        accessory.getDisplayModule().displayText(prompt, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory, contexts) -> onDisplayed(accessory, contexts), (accessory, mposError) -> onDisplayError(accessory, mposError)));
    }

    @Override
    public final void abort() {
        if (!shown || aborted) {
            return;
        }
        aborted = true;
        // A handler exists only if the text was already displayed. Before that, the aborted flag
        // stops onDisplayed from chaining one.
        if (activeHandler != null) {
            accessory.removeChainHandler(activeHandler);
        }
        // Null key and null error make complete call aborted.
        finish(null, null);
    }

    @Override
    public final boolean isBusy() {
        return shown;
    }
}
