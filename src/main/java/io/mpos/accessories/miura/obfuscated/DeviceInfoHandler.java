/*
 * Reads the device info reply to get the reader's serial number and model. sendRequest writes a
 * ClearDisplayCommand packet. onResponse ignores anything but MiuraResponseGetDeviceInfo, removes
 * dashes from the serial, derives an AccessoryType from the prefix of the hardware string and
 * returns both through onOperationSuccess. Invalid replies go to notifyError, and errors reach
 * onOperationFailure when a listener is set.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetDeviceInfo;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.TwoValueHolder;

public final class DeviceInfoHandler extends ResponseHandler {

    private final GenericOperationSuccessFailureListener<ResponseHandler, TwoValueHolder<String, AccessoryType>> listener;

    public DeviceInfoHandler(MiuraPaymentAccessory accessory, GenericOperationSuccessFailureListener<ResponseHandler, TwoValueHolder<String, AccessoryType>> listener) {
        super(accessory);
        this.listener = listener;
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onOperationFailure(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseGetDeviceInfo.class};
    }

    @Override
    public final void sendRequest() {
        ClearDisplayCommand cmd = new ClearDisplayCommand();
        MiuraIsoPacket requestPacket = cmd.toPacket();
        accessory.sendData(requestPacket.serialize());
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (!(response instanceof MiuraResponseGetDeviceInfo)) {
            return;
        }
        if (isValidResponse(response)) {
            MiuraResponseGetDeviceInfo responseGetDeviceInfo = (MiuraResponseGetDeviceInfo) response;
            String serial = responseGetDeviceInfo.getInfo(MiuraResponseGetDeviceInfo.DeviceInfoKey.SERIAL);
            // The serial may be absent, in which case it stays null in the result. Otherwise every
            // dash is removed, so 123-456-789 becomes 123456789.
            if (serial != null) {
                serial = serial.replace("-", "");
            }
            // Prefixes are checked in the order M010, M007, M006. A missing hardware string, or
            // one that matches none of them, leaves UNKNOWN. For example, M007-V2 gives
            // MIURA_M007, and an M006 prefix maps to MIURA_SHUTTLE.
            AccessoryType type = AccessoryType.UNKNOWN;
            String hardware = responseGetDeviceInfo.getInfo(MiuraResponseGetDeviceInfo.DeviceInfoKey.HARDWARE);
            if (hardware != null) {
                if (hardware.startsWith("M010")) {
                    type = AccessoryType.MIURA_M010;
                } else if (hardware.startsWith("M007")) {
                    type = AccessoryType.MIURA_M007;
                } else if (hardware.startsWith("M006")) {
                    type = AccessoryType.MIURA_SHUTTLE;
                }
            }
            TwoValueHolder<String, AccessoryType> returnValue = new TwoValueHolder<>(serial, type);
            // Unlike onError, this call has no null check, so a non-null listener is needed once a
            // valid reply arrives.
            listener.onOperationSuccess(this, returnValue);
        } else {
            notifyError();
        }

    }
}
