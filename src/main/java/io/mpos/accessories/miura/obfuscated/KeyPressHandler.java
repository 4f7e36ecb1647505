/*
 * Turns unsolicited key presses from the reader into interaction results for a listener.
 * sendRequest sends nothing, because the handler only waits for MiuraUnsolicitedKeyPressed
 * messages. onResponse maps the key code of a valid message to YES or CANCEL and sends invalid
 * messages to notifyError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.errors.DefaultMposError;

public final class KeyPressHandler extends ResponseHandler {

    private InteractionListener listener;

    public KeyPressHandler(MiuraPaymentAccessory accessory, InteractionListener listener) {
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
        return new Class[]{MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public final void sendRequest() {
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedKeyPressed) {
            if (isValidResponse(response)) {
                MiuraUnsolicitedKeyPressed keyPressed = (MiuraUnsolicitedKeyPressed) response;
                InteractionResult result = InteractionResult.UNKNOWN;
                // Key 13 (carriage return) gives YES and 27 gives CANCEL. Every other key leaves
                // UNKNOWN and is dropped without calling the listener, so a digit key press
                // produces no callback.
                switch (keyPressed.getKeyCode()) {
                    case 13:
                        result = InteractionResult.YES;
                        break;
                    case 27:
                        result = InteractionResult.CANCEL;
                        break; //ASCII: esc
                    default:

                }
                if (result != InteractionResult.UNKNOWN) {
                    if (listener != null) {
                        listener.onInteractionResult(this, result);
                    }
                }
            } else {
                notifyError();
            }
        }
    }
}
