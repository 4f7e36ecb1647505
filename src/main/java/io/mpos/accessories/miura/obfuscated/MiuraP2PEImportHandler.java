/*
 * Sends either a P2PE import or a P2PE initialise command to the accessory, chosen by the mode
 * given at construction, and handles the matching response. A valid response is reported through
 * the context listener's onComplete, and an invalid one through notifyError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEImport;
import io.mpos.accessories.miura.messages.response.MiuraResponseP2PEInitialise;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Sends a P2PE import or initialise request to the accessory
 */
public final class MiuraP2PEImportHandler extends ResponseHandler {

    public enum P2PEMode {
        IMPORT,
        INITIALIZE
    }

    /**
     * Chooses the command in sendRequest; it is set only in the constructor.
     */
    private P2PEMode mode;

    public MiuraP2PEImportHandler(MiuraPaymentAccessory paymentAccessory, P2PEMode mode, AccessoryContext listeners) {
        super(paymentAccessory, listeners);
        this.mode = mode;
    }
    
    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[] {
                MiuraResponseP2PEImport.class,
                MiuraResponseP2PEInitialise.class
        };
    }

    @Override
    public final void sendRequest() {
        // IMPORT selects the import command and any other mode the initialise command; a null mode
        // throws here because equals is called on it.
        MiuraCommand command = mode.equals(P2PEMode.IMPORT) ? new P2PEImportCommand() : new P2PEInitialiseCommand();
        accessory.sendData(command.toPacket().serialize());
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        // Both response types are accepted whatever the mode, and other responses are ignored.
        if (response instanceof MiuraResponseP2PEImport || response instanceof MiuraResponseP2PEInitialise) {
            if (!isValidResponse(response)) {
                // For an invalid import response, the device message is logged and an error
                // reported when that message is present.
                if (response instanceof MiuraResponseP2PEImport) {
                    MiuraResponseP2PEImport importResponse = (MiuraResponseP2PEImport) response;
                    if (importResponse.getMessage() != null) {
                        Log.e("MiuraP2PEChainHandler", "import failed " + importResponse.getMessage());
                        notifyError();
                    }
                    return;
                } else {
                    notifyError();
                }
                return;
            }
            // With no listener, a valid response has no visible effect.
            if (listener != null) {
                listener.onComplete(this);
            }
        }
    }

}
