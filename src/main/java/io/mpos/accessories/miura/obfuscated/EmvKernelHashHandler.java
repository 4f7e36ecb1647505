/*
 * Requests the EMV kernel hash and reports it as one emv.kernel ConfigurationItem. sendRequest
 * sends an EmvKernelHashRequest. onResponse validates the reply, wraps it and checks the wrapped
 * reply's own error before reporting. Failures take three routes: an invalid reply goes to
 * notifyError, a wrap exception becomes an ACCESSORY_ERROR passed to onError, and an error carried
 * by the wrapped reply goes to onError directly.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetEmvKernelHashValues;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Set;

public final class EmvKernelHashHandler extends ResponseHandler {

    private ConfigurationListener listener;

    public EmvKernelHashHandler(MiuraPaymentAccessory accessory, ConfigurationListener listener) {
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
        return new Class[]{MiuraResponseGetEmvKernelHashValues.class};
    }

    @Override
    public final void sendRequest() {
        EmvKernelHashRequest cmd = new EmvKernelHashRequest();
        accessory.sendData(cmd.toPacket().serialize(), true);
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseGetEmvKernelHashValues) {
            if (isValidResponse(response)) {
                MiuraResponseGetEmvKernelHashValues responseGetEmvKernelHashValues = null;
                try {
                    responseGetEmvKernelHashValues = MiuraResponseGetEmvKernelHashValues.wrap(response);
                } catch (MiuraResponseException e) {
                    // Adds the exception to a new ACCESSORY_ERROR, so the listener receives the
                    // wrap failure as an accessory error.
                    DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR).add(e);
                    onError(error);
                    return;
                }
                // The cast requires getError to return a DefaultMposError or null. Null means the
                // hash can be reported.
                DefaultMposError error = (DefaultMposError) responseGetEmvKernelHashValues.getError();
                if (error == null) {
                    String emvHash = responseGetEmvKernelHashValues.getHashValue();
                    Set<ConfigurationItem> configurationItems = new HashSet<>();
                    // This branch always reports exactly one item, keyed emv.kernel, with the hash
                    // in the third constructor slot.
                    configurationItems.add(new ConfigurationItem("emv.kernel", null, emvHash, null));
                    if (listener != null) {
                        listener.onConfigurationRequired(this, configurationItems);
                    }
                } else {
                    onError(error);
                }
            } else {
                notifyError();
            }
        }
    }
}
