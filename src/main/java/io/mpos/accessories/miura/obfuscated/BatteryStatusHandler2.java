/*
 * Requests the reader's battery status and turns the reply into a battery state and a level for a
 * listener. sendRequest writes a serialized BatteryStatusRequest to the accessory. onResponse
 * accepts only MiuraResponseBatteryStatus replies, maps the charge-level code to an
 * AccessoryBatteryState and reports it with the voltage. Invalid replies go to notifyError, and
 * onError forwards errors to the listener.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseBatteryStatus;
import io.mpos.shared.errors.DefaultMposError;

public final class BatteryStatusHandler2 extends ResponseHandler {

    /**
     * May be null. Each callback checks it first, so a handler without a listener still sends
     * requests but reports nothing.
     */
    private BatteryErrorListener listener;

    public BatteryStatusHandler2(MiuraPaymentAccessory accessory, BatteryErrorListener listener) {
        super(accessory);
        this.listener = listener;
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseBatteryStatus.class};
    }

    @Override
    public final void sendRequest() {
        BatteryStatusRequest batteryStatusRequest = new BatteryStatusRequest(false);
        accessory.sendData(batteryStatusRequest.toPacket().serialize());
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseBatteryStatus) {
            if (isValidResponse(response)) {
                MiuraResponseBatteryStatus batteryStatus = (MiuraResponseBatteryStatus) response;
                // Starts as UNKNOWN, so any charge-level code not listed below, such as 3, leaves
                // the state UNKNOWN. Code 66 is mapped explicitly to that same value.
                AccessoryBatteryState status = AccessoryBatteryState.UNKNOWN;
                switch (batteryStatus.getChargeLevel()) {
                    case 0:
                        status = AccessoryBatteryState.UNPLUGGED;
                        break;
                    case 2:
                        status = AccessoryBatteryState.FULL;
                        break;
                    case 1:
                        status = AccessoryBatteryState.CHARGING;
                        break;
                    case 66:
                        status = AccessoryBatteryState.UNKNOWN;
                        break;
                    case -1:
                        status = AccessoryBatteryState.CRITICAL;
                        break;
                    default:
                        break;
                }
                // The listener gets the voltage as the level, not the charge-level code. For
                // example, charge level 1 with voltage 3900 is reported as (3900, CHARGING).
                int batteryLevel = batteryStatus.getVoltage();


                if (listener != null) {
                    listener.onBatteryLevel(this, batteryLevel, status);
                }
            } else {
                notifyError();
            }
        }
    }

}
