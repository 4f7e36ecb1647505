/*
 * Tracks PIN entry from unsolicited device-status messages without sending a request; sendRequest
 * only reports readiness to the AccessoryContext listener. Messages whose status is not 2 are
 * skipped, and each remaining one becomes an AccessoryInteractionUpdateEvent plus a digit count
 * for the PinStatusListener. Errors go to the listener.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;
import io.mpos.shared.errors.DefaultMposError;

public final class PinStatusHandler extends ResponseHandler {

    private final PinStatusListener callback;

    public PinStatusHandler(MiuraPaymentAccessory accessory, AccessoryContext listener, PinStatusListener callback) {
        super(accessory, listener);
        this.callback = callback;
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedDeviceStatusChanged.class};
    }

    @Override
    public final void sendRequest() {
        if(listener != null) {
            listener.onReady(this);
        }
    }

    @Override
    public final void onResponse(MiuraResponse wrapped) {
        if (wrapped instanceof MiuraUnsolicitedDeviceStatusChanged) {
            MiuraUnsolicitedDeviceStatusChanged unsolicited = (MiuraUnsolicitedDeviceStatusChanged) (wrapped);
            wrapped.serialize();

            new StringBuilder("statusCode=").append(unsolicited.getDeviceStatus())
                    .append(", statusText=").append(unsolicited.getDeviceSerial())
                    .append(", pinEntryStatus=").append(unsolicited.getPowerStatus())
                    .append(", pinDigits=").append(unsolicited.getDeviceMode());


            // Only status 2 is handled as a PIN update; e.g. status 1 returns here with no
            // callback.
            if (unsolicited.getDeviceStatus() != 2) {
                return;
            }

            // -1 marks "no digit count" and stays so for every event except PIN_DIGITS_CHANGED.
            byte asteriskCount = -1;
            AccessoryInteractionUpdateEvent state = AccessoryInteractionUpdateEvent.UNKNOWN;
            // A device mode other than -1 wins and is passed on as the digit count, e.g. mode 4
            // gives PIN_DIGITS_CHANGED with 4, and the power status is not looked at.
            if(unsolicited.getDeviceMode() != -1){
                state = AccessoryInteractionUpdateEvent.PIN_DIGITS_CHANGED;
                asteriskCount = unsolicited.getDeviceMode();
            } else if (unsolicited.getPowerStatus() == 1) {
                state = AccessoryInteractionUpdateEvent.PIN_LAST_TRY;
            } else if (unsolicited.getPowerStatus() == 2) {
                state = AccessoryInteractionUpdateEvent.PIN_OK;
            } else if (unsolicited.getPowerStatus() == 5) {
                state = AccessoryInteractionUpdateEvent.PIN_ENTRY_COMPLETED;
            } else if (unsolicited.getPowerStatus() == 4) {
                state = AccessoryInteractionUpdateEvent.PIN_ENTRY_ERROR;
            } else if (unsolicited.getPowerStatus() == 3) {
                state = AccessoryInteractionUpdateEvent.PIN_INCORRECT;
            }
            if (callback != null) {
                callback.update(this, state, asteriskCount);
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
