/*
 * Shows lines of text on the accessory display and reports success or failure to the chain
 * listener. sendRequest builds a DisplayTextCommand from the stored lines, and onResponse judges
 * the matching MiuraResponseDisplayText.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.AccessoryFileDownloader;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseDisplayText;
import io.mpos.shared.errors.DefaultMposError;

public final class DisplayTextHandler extends ResponseHandler {

    /**
     * The lines to show, kept as given at construction and handed to the command on each
     * sendRequest.
     */
    private String[] lines;

    public DisplayTextHandler(MiuraPaymentAccessory accessory, String[] lines, AccessoryContext accessoryContext) {
        super(accessory, accessoryContext);
        this.lines = lines;
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onChainHandlerFailure(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseDisplayText.class};
    }

    @Override
    public final void sendRequest() {
        // Strings are sanitized only when the accessory supports UTF-8, and the same flag tells
        // the command whether to encode them as UTF-8.
        if (accessory.supportsUTF8()) {
            AccessoryFileDownloader.sanitizeStrings(lines);
        }

        DisplayTextCommand displayTextCommand = new DisplayTextCommand(lines, false);
        displayTextCommand.setUtf8(accessory.supportsUTF8());
        MiuraIsoPacket packet = displayTextCommand.toPacket();
        // Unlike the abort and file commands in this package, this send passes an extra true flag
        // to sendData.
        accessory.sendData(packet.serialize(), true);
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseDisplayText) {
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
