/*
 * Sends a reset request built with the flag true, then waits for an unsolicited
 * device-status-changed message and reports success or error to the listener inherited from
 * ResponseHandler. Reset replies are registered too, but onResponse acts only on the unsolicited
 * status message, so a reset reply alone never completes the handler. The outcome depends first on
 * response validity, then on whether the status code is one of three accepted values. Cancelling
 * reports success rather than an error.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseReset;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraDeviceStatusHandler extends ResponseHandler {
    public MiuraDeviceStatusHandler(final MiuraPaymentAccessory accessory, final AccessoryContext context) {
        super(accessory, context);
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if(listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[] {
            MiuraResponseReset.class,
            MiuraUnsolicitedDeviceStatusChanged.class
        };
    }

    @Override
    public final void sendRequest() {
        final MiuraResetRequest req = new MiuraResetRequest(true);
        this.accessory.sendData(req.build().serialize());
    }

    @Override
    public final void onResponse(final MiuraResponse message) {
        new StringBuilder("got message: ").append(message);

        if(message instanceof MiuraUnsolicitedDeviceStatusChanged) {
            final MiuraUnsolicitedDeviceStatusChanged msgDeviceStatus = (MiuraUnsolicitedDeviceStatusChanged) message;

            new StringBuilder("message status=")
                    .append(ByteHelper.toHexString(message.getSWCode()))
                    .append(" status code=")
                    .append(msgDeviceStatus.getDeviceStatus());

            // Validity is checked before the status code, so an invalid message is an error
            // whatever status it carries. Status 0x0A, 0x0B or 0x0C leads to onSuccess, while any
            // other value, for example 0x05, goes to notifyError.
            if(!this.isValidResponse(message)) {
                notifyError();
            }
            else if(msgDeviceStatus.getDeviceStatus() != 0x0B &&
                    msgDeviceStatus.getDeviceStatus() != 0x0C &&
                    msgDeviceStatus.getDeviceStatus() != 0x0A) {

                notifyError();
            }
            else {
                // The listener may be null, in which case the success is not reported anywhere.
                if(listener != null) {
                    listener.onSuccess(this);
                }
            }
        }
    }

    /**
     * Cancelling is treated as a successful completion and goes to listener.onSuccess, not to
     * onError.
     */
    @Override
    public final void cancel() {
        if(listener != null) {
            listener.onSuccess(this);
        }
    }
}
