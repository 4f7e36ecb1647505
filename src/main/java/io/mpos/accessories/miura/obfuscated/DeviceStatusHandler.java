/*
 * Listens for unsolicited device-status messages without sending a request of its own: sendRequest
 * only tells the AccessoryContext listener the handler is ready. Each status message is turned
 * into an AccessoryState and passed, with this handler, to the AccessoryStateListener. Errors are
 * routed to the listener rather than to the state callback, and a null listener or callback simply
 * drops its events.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.errors.DefaultMposError;

public final class DeviceStatusHandler extends ResponseHandler {

    private final AccessoryStateListener callback;

    public DeviceStatusHandler(MiuraPaymentAccessory accessory, AccessoryContext listener, AccessoryStateListener callback) {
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
        // No bytes go to the accessory; readiness is reported straight away.
        if(listener != null){
            listener.onReady(this);
        }
    }

    @Override
    public final void onResponse(MiuraResponse wrapped) {

        if (wrapped instanceof MiuraUnsolicitedDeviceStatusChanged) {

            MiuraUnsolicitedDeviceStatusChanged unsolicited = (MiuraUnsolicitedDeviceStatusChanged) wrapped;
            // No validity check is made, so each status-change message that wraps leads to an
            // update.
            wrapped.serialize();

            new StringBuilder("statusCode=").append(unsolicited.getDeviceStatus())
                    .append(", statusText=").append(unsolicited.getDeviceSerial())
                    .append(", pinEntryStatus=").append(unsolicited.getPowerStatus())
                    .append(", pinDigits=").append(unsolicited.getDeviceMode());

            AccessoryState state = AccessoryState.UNKNOWN;
            switch(unsolicited.getDeviceStatus()){
            }

            // The callback receives this handler together with the state built above.
            if (callback != null) {
                callback.update(this, state);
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
