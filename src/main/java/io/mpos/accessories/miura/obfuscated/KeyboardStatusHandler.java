/*
 * Sends a keyboard status request, waits for its reply to signal readiness to the AccessoryContext
 * listener, and maps unsolicited key presses to AccessoryKeyEvent values for the KeyEventListener.
 * The responded flag lets only the first solicited reply through. Errors, from an invalid reply or
 * from the base class, go to the listener and not to the key callback.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseKeyboardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.errors.DefaultMposError;

public final class KeyboardStatusHandler extends ResponseHandler {

    private final KeyEventListener callback;
    /**
     * Set by the first keyboard status reply, whether or not that reply is valid.
     */
    private boolean responded = false;

    public KeyboardStatusHandler(MiuraPaymentAccessory accessory, AccessoryContext listener, KeyEventListener callback) {
        super(accessory, listener);
        this.callback = callback;
    }

    @Override
    public final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseKeyboardStatus.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public final void sendRequest() {

        // Request the keyboard status
        MiuraIsoPacket request = new KeyboardStatusRequest(true).
                toPacket();
        // Readiness is not reported here; it waits for a valid reply in onResponse.
        accessory.sendData(request.serialize());
    }

    @Override
    public final void onResponse(MiuraResponse wrapped) {

        if (wrapped instanceof MiuraUnsolicitedKeyPressed) {
            MiuraUnsolicitedKeyPressed unsolicited = (MiuraUnsolicitedKeyPressed) wrapped;

            // Invalid key messages are dropped without an error callback.
            if(!isValidResponse(wrapped)){
                wrapped.serialize();
                return;
            }

            AccessoryKeyEvent nextEvent = AccessoryKeyEvent.UNKNOWN;
            // Key codes map as 27 to CANCEL, 13 to OK, 0 to NUMERIC and -126 to BACK; -1 and any
            // other code give UNKNOWN.
            switch(unsolicited.getKeyCode()) {
                case 27:
                    nextEvent = AccessoryKeyEvent.CANCEL;
                    break;
                case 13:
                    nextEvent = AccessoryKeyEvent.OK;
                    break;
                case 0:
                    nextEvent = AccessoryKeyEvent.NUMERIC;
                    break;
                case -126:
                    nextEvent = AccessoryKeyEvent.BACK;
                    break;
                case -1:
                    nextEvent = AccessoryKeyEvent.UNKNOWN;
                    break;
                default:
                    nextEvent = AccessoryKeyEvent.UNKNOWN;
                    new StringBuilder("Got unknown wrapped.getKey() value: ").append(unsolicited.getKeyCode());
            }

            if (callback != null) {
                callback.update(this, nextEvent);
            }
        } else if (responded) {
            // So below, we will answer the MiuraResponseKeyboardStatus packet
            // only once.
            return;
        } else if (wrapped instanceof MiuraResponseKeyboardStatus) {
            // Set before the validity check, so an invalid first reply still blocks all later
            // replies and this handler then never signals readiness.
            responded = true;

            if(!isValidResponse(wrapped)){
                notifyError();
                return;
            }

            // The listener hears of readiness only after the accessory has answered the request
            // validly.
            if(listener != null){
                listener.onReady(this);
            }
        }
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final boolean canAbort() {
        return false;
    }
}
