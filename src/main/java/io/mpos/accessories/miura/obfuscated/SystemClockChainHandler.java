/*
 * Sets the accessory's clock to the device's current time. sendRequest sends the date command, and
 * only a clock response is acted on: a valid one goes to the listener as success, an invalid one
 * goes to notifyError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseSystemClock;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Date;

public final class SystemClockChainHandler extends ResponseHandler {

    public SystemClockChainHandler(MiuraPaymentAccessory accessory, AccessoryContext context) {
        super(accessory, context);
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public final Class<? extends MiuraResponse>[] getResponseClasses() {
        return new Class[] {MiuraResponseSystemClock.class};
    }

    @Override
    public final void sendRequest() {
        // The time is taken when the request is sent, not when the handler is built.
        SetDateTimeCommand command = new SetDateTimeCommand(new Date());
        accessory.sendData(command.toPacket().serialize());
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        // Responses of any other type are ignored.
        if (response instanceof MiuraResponseSystemClock) {
            if (!isValidResponse(response)) {
                notifyError();
                return;
            }
            if (listener != null) {
                listener.onSuccess(this);
            }
        }
    }
}
