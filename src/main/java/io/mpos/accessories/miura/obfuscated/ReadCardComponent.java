/*
 * Reads a magstripe card. readCard stores the listener and parameters, sets busy and shows the
 * localized swipe prompt. Once the prompt is shown, onDisplayed chains a CardStatusHandler2
 * limited to the magstripe interface, whose results reach finish through MagstripeReadCallback.
 * finish clears busy and may show the idle screen; complete then notifies the listener, and only
 * after that does reset clear listener, parameters and handler. abort removes the handler and
 * finishes as aborted.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.transactions.CardDetails;

import java.util.EnumSet;

public final class ReadCardComponent implements CardComponent {

    /**
     * Package-visible so MagstripeReadCallback can detach handlers.
     */
    MiuraPaymentAccessory accessory;

    /**
     * Set per read and nulled by reset, so no listener is kept between reads.
     */
    private ReadCardListener listener;

    private ReadCardParameters parameters;

    private boolean busy;

    private boolean aborted;

    /**
     * Exists only after the swipe prompt was displayed; abort removes it from the chain.
     */
    private CardStatusHandler2 activeHandler;

    public ReadCardComponent(MiuraPaymentAccessory accessory) {
        this.accessory = accessory;
    }

    private void reset() {
        busy = false;
        aborted = false;
        listener = null;
        parameters = null;
        activeHandler = null;
    }

    /**
     * Ignored after abort or once the read has ended.
     */
    private void onDisplayError(Accessory accessory, MposError mposError) {
        if (!busy || aborted) {
            return;
        }
        finish(false, null, mposError);
    }

    private void onDisplayed(Accessory accessory, String[] result) {
        // A read that has already ended, for example by abort, starts no card handler.
        if (!busy || aborted) {
            return;
        }
        activeHandler = new CardStatusHandler2(this.accessory, new MagstripeReadCallback(this), EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE), true);
        this.accessory.addAndSetupChainHandler(activeHandler);
    }

    /**
     * busy is cleared before the idle screen step. parameters is read here and reset nulls it, so
     * this must run before complete.
     */
    final void finish(boolean wasAborted, CardDetails details, MposError error) {
        busy = false;
        if (!parameters.isShowIdleScreen()) {
            complete(wasAborted, details, error);
            return;
        }
        // The idle screen outcome is ignored; both callbacks complete with the original values.
        this.accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public final void failure(Accessory accessory, MposError mposError) {
                complete(wasAborted, details, error);
            }

            @Override
            public final void success(Accessory accessory) {
                complete(wasAborted, details, error);
            }
        });
    }

    /**
     * Priority: error, then abort, then details. With none of them the listener is not called. The
     * listener may be null when no read is running, hence the check.
     */
    private void complete(boolean wasAborted, CardDetails details, MposError error) {
        if (listener != null) {
            if (error != null) {
                listener.failure(error);
            } else if (wasAborted) {
                listener.aborted();
            } else if (details != null) {
                listener.success(details);
            }
        }
        // Reset runs after the listener, unlike in the interaction tasks.
        reset();
    }

    @Override
    public final void abort() {
        // Abort outside a read, or a repeat abort, is ignored.
        if (!busy || aborted) {
            return;
        }
        aborted = true;
        // Before the prompt is displayed there is no handler, and the aborted flag stops
        // onDisplayed from chaining one.
        if (activeHandler != null) {
            accessory.removeChainHandler(activeHandler);
        }
        // true with no details or error makes complete call aborted.
        finish(true, null, null);
    }

    @Override
    public final AccessoryComponentType getType() {
        return AccessoryComponentType.CARD;
    }

    @Override
    public final boolean isBusy() {
        return busy;
    }

    @Override
    public final void readCard(ReadCardParameters parameters, ReadCardListener listener) {
        if (busy) {
            // The rejection goes to the new listener; the running read's listener and parameters
            // stay in place.
            listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "A read card task is ongoing"));
            return;
        }

        // State is set before the display call, so display callbacks see an active read.
        busy = true;
        this.listener = listener;
        this.parameters = parameters;

        // The swipe prompt text is localized from the accessory's settings and centred.
        String[] centeredLocalizationArray = LocalizationServer.getInstance().getCenteredLocalizationArray(
            new LocalizationPromptParameters.Builder(LocalizationPrompt.SWIPE_CARD_WITHOUT_AMOUNT)
                    .initFromPaymentAccessory(accessory)
                    .build()
        );

        // Display success leads to onDisplayed, which starts card detection; display failure leads
        // to onDisplayError.
        accessory.getDisplayModule().displayText(centeredLocalizationArray, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory, contexts) -> onDisplayed(accessory, contexts), (accessory, mposError) -> onDisplayError(accessory, mposError)));
    }
}
