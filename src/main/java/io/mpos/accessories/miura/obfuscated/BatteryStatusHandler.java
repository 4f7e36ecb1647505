/*
 * Queries the accessory's battery by sending one status request, then turns two kinds of incoming
 * message into callback events. Unsolicited battery-change messages are reported through
 * onBatteryChanged each time one arrives valid. The solicited status reply is reported through
 * onBatteryStatus at most once, guarded by the responded flag. Errors from an invalid solicited
 * reply, and from the base class, go to callback.onError; with a null callback, events are
 * dropped.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedBatteryStatusChanged;
import io.mpos.shared.errors.DefaultMposError;

public final class BatteryStatusHandler extends ResponseHandler {

    private final BatteryListener callback;
    /**
     * Set by the first valid solicited reply so later solicited replies are ignored, while
     * unsolicited changes keep being handled.
     */
    private boolean responded = false;

    public BatteryStatusHandler(MiuraPaymentAccessory accessory, BatteryListener callback) {
        super(accessory);
        this.callback = callback;
    }

    @Override
    public final void onError(DefaultMposError error) {
        if (callback != null) {
            callback.onError(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedBatteryStatusChanged.class, MiuraResponseBatteryStatus.class};
    }

    @Override
    public final void sendRequest() {
        // Only transmits; results arrive later through onResponse once the incoming message wraps
        // into one of the classes from getResponseClasses.
        MiuraIsoPacket request = new BatteryStatusRequest(false)
            .toPacket();
        accessory.sendData(request.serialize());
    }

    @Override
    public final void onResponse(MiuraResponse wrapped) {

        if (wrapped instanceof MiuraUnsolicitedBatteryStatusChanged) {
            MiuraUnsolicitedBatteryStatusChanged unsolicited = (MiuraUnsolicitedBatteryStatusChanged) wrapped;
            // An invalid unsolicited message is dropped without any error callback.
            if(!isValidResponse(wrapped)){
                wrapped.serialize();
                return;
            }

            // Parse reponse and return
            AccessoryBatteryState state = AccessoryBatteryState.UNKNOWN;

            byte batteryCode = unsolicited.getBatteryLevel();
            // Level codes map as 2 to FULL, 1 to CHARGING, 0 to UNPLUGGED and -1 to CRITICAL,
            // while 66 and unlisted values leave UNKNOWN; e.g. a byte of 0xFF reads as -1 and
            // gives CRITICAL.
            switch (batteryCode) {
                case 2:
                    state = AccessoryBatteryState.FULL;
                    break;
                case 0:
                    state = AccessoryBatteryState.UNPLUGGED;
                    break;
                case 1:
                    state = AccessoryBatteryState.CHARGING;
                    break;
                case -1:
                    state = AccessoryBatteryState.CRITICAL;
                    break;
                case 66:
                    state = AccessoryBatteryState.UNKNOWN;
                    break;
            }
            new StringBuilder("got of a level of ").append(unsolicited.getBatteryState()).append(" and state ").append(state);
            if (callback != null) {
                // The raw battery state is passed on unchanged next to the mapped level.
                callback.onBatteryChanged(unsolicited.getBatteryState(), state);
            }
        } else if (responded){
            return;
        } else if (wrapped instanceof MiuraResponseBatteryStatus) {
            MiuraResponseBatteryStatus response = (MiuraResponseBatteryStatus) wrapped;
            // An invalid reply reports ACCESSORY_ERROR through notifyError and leaves responded
            // false, so a later reply of this type is still processed.
            if(!isValidResponse(wrapped)){
                wrapped.serialize();
                notifyError();
                return;
            }

            // Parse response and return
            AccessoryBatteryState state = AccessoryBatteryState.UNKNOWN;

            byte chargeLevel = response.getChargeLevel();
            // Same code table as the unsolicited branch, with the default folding 66 and unlisted
            // values into UNKNOWN.
            switch (chargeLevel){
                case -1:
                    state = AccessoryBatteryState.CRITICAL;
                    break;
                case 1:
                    state = AccessoryBatteryState.CHARGING;
                    break;
                case 2:
                    state = AccessoryBatteryState.FULL;
                    break;
                case 0:
                    state = AccessoryBatteryState.UNPLUGGED;
                    break;
                case 66:
                    // no break
                default:
                    state = AccessoryBatteryState.UNKNOWN;
            }

            // we won't respond to MiuraResponseBatteryStatus packets
            // anymore
            responded = true;

            if (callback != null) {
                // Here the voltage, not the raw state, goes with the mapped level.
                callback.onBatteryStatus(response.getVoltage(), state);
            }
        }
    }

    /**
     * Left empty so the base cancel, which would mark an abort as pending and raise an accessory
     * error, does not run.
     */
    @Override
    public final void cancel() {
    }

    /**
     * Refuses without touching the inherited abort state.
     */
    @Override
    public final boolean canAbort() {
        return false;
    }

}
