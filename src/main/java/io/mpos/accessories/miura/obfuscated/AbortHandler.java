/*
 * Sends one abort command to the accessory and reports the result to the chain listener.
 * sendRequest serializes an AbortCommand packet and sends it. The matching MiuraResponseAbort
 * comes back through onResponse, where a valid response leads to onChainHandlerSuccess and an
 * invalid one goes to the inherited notifyError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.shared.errors.DefaultMposError;

public final class AbortHandler extends ResponseHandler {

    public AbortHandler(MiuraPaymentAccessory accessory, AccessoryContext accessoryContext) {
        super(accessory, accessoryContext);
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onChainHandlerFailure(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        // Declares MiuraResponseAbort as the only response type this handler accepts, and
        // onResponse also ignores any other type without reporting it.
        return new Class[]{MiuraResponseAbort.class};
    }

    @Override
    public final void sendRequest() {
        MiuraIsoPacket packet = new AbortCommand().toPacket();
        accessory.sendData(packet.serialize());
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseAbort) {
            if (isValidResponse(response)) {
                if (listener != null) {
                    listener.onChainHandlerSuccess(this);
                }
            } else {
                notifyError();
            }
        }
    }
}
