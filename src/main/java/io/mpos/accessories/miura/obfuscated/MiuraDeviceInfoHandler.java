/*
 * Asks a Miura accessory for its identity by sending a reset request built with the flag false,
 * then turns the reset reply into a small string map. Only MiuraResponseReset messages are
 * registered through getResponseClasses, and onResponse ignores any other type. An invalid reply
 * goes to notifyError. A valid one yields serial number, device type, OS version and MPI version,
 * which are handed to the callback through onData. Errors reach the callback through onError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.shared.errors.DefaultMposError;

import java.util.HashMap;

public final class MiuraDeviceInfoHandler extends ResponseHandler {
    /**
     * May be null; every use checks for null first, so results and errors are then dropped without
     * a trace.
     */
    private DeviceInfoCallback callback;

    public MiuraDeviceInfoHandler(final MiuraPaymentAccessory accessory, final DeviceInfoCallback callback) {
        super(accessory);
        this.callback = callback;
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if(callback != null) {
            callback.onError(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[] {
            MiuraResponseReset.class
        };
    }

    @Override
    public final void sendRequest() {
        final MiuraResetRequest req = new MiuraResetRequest(false);
        this.accessory.sendData(req.build().serialize());
    }

    @Override
    public final void onResponse(final MiuraResponse message) {
        // The validity check comes before the cast and map building, so a failed reply never
        // produces a partial map.
        if(message instanceof MiuraResponseReset) {
            if(!this.isValidResponse(message)) {
                notifyError();
                return;
            }

            final MiuraResponseReset resetMsg = (MiuraResponseReset) message;

            // Any OS type other than 0x00 is reported as TEST. For example, 0x00 gives PROD, and
            // 0x01 or 0xFF gives TEST.
            final String deviceTypeStr = resetMsg.getOsType() == 0x00 ? "PROD" : "TEST";

            final HashMap<String, String> map = new HashMap<>();
            map.put("serialNumber", resetMsg.getSerialNumber());
            map.put("deviceType", deviceTypeStr);
            map.put("osVersion", resetMsg.getOsVersion());
            map.put("mpiVersion", resetMsg.getMpiVersion());

            if(callback != null) {
                callback.onData(this, map);
            }
        }
    }
}
