/*
 * Reacts to messages the accessory sends on its own: card status changes and key presses.
 * sendRequest sends nothing, so the handler only reacts. A card removal is reported to the
 * listener as success, and a press of key 27 asks the cancel handler to cancel with USER_CANCELED.
 * An invalid message goes to notifyError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;

public final class UnsolicitedChainHandler extends ResponseHandler {

    /**
     * May be null, in which case the cancel key is ignored.
     */
    private CancelHandler cancelHandler;

    public UnsolicitedChainHandler(MiuraPaymentAccessory accessory, AccessoryContext context, CancelHandler cancelHandler) {
        super(accessory, context);
        this.cancelHandler = cancelHandler;
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public final Class<? extends MiuraResponse>[] getResponseClasses() {
        return new Class[] {MiuraUnsolicitedCardStatusChanged.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public final void sendRequest() {
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (!isValidResponse(response)) {
            notifyError();
        } else {

            if (response instanceof MiuraUnsolicitedCardStatusChanged) {
                boolean insert = ((MiuraUnsolicitedCardStatusChanged) response).getCardInserted();

                // Only removal counts; an insert notice is ignored.
                if (!insert && listener != null) {
                    listener.onSuccess(this);
                }

            } else if (response instanceof MiuraUnsolicitedKeyPressed) {
                // Key codes other than 27 are ignored.
                int keyCode = ((MiuraUnsolicitedKeyPressed) response).getKeyCode();

                // 27 is the cancel key
                if (keyCode == 27 && cancelHandler != null) {
                    cancelHandler.cancel(this, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
                }
            }
        }
    }
}
