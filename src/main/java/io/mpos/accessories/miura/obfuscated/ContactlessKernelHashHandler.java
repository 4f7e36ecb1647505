/*
 * Requests the contactless kernel hash values from the reader and reports them to a
 * ConfigurationListener as ConfigurationItems. sendRequest sends a ContactlessKernelHashRequest.
 * onResponse first checks for an NFC status error, then validates, wraps and filters the reply
 * before reporting through notifyConfigurationItems.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetContactlessKernelHashValues;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ContactlessKernelHashHandler extends ResponseHandler {

    private ConfigurationListener listener;

    public ContactlessKernelHashHandler(MiuraPaymentAccessory accessory, ConfigurationListener listener) {
        super(accessory);
        this.listener = listener;
    }

    /**
     * Shared reporting path for both the NFC-error case and the normal case. It does nothing when
     * no listener is set.
     */
    private void notifyConfigurationItems(Set<ConfigurationItem> configurationItems) {
        if (listener != null) {
            listener.onConfigurationRequired(this, configurationItems);
        }
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseGetContactlessKernelHashValues.class};
    }

    @Override
    public final void sendRequest() {
        ContactlessKernelHashRequest cmd = new ContactlessKernelHashRequest();
        accessory.sendData(cmd.toPacket().serialize(), true);
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseGetContactlessKernelHashValues) {

            // An NFC status error is not treated as a failure: the listener gets an empty set and
            // no error. The null check always passes here, since instanceof has already rejected
            // null.
            boolean testing = response != null && response.isNfcStatusError();
            if (testing) {
                notifyConfigurationItems(new HashSet<ConfigurationItem>());
                return;
            }

            if (isValidResponse(response)) {
                MiuraResponseGetContactlessKernelHashValues kernelHashValues;
                try {
                    // wrap can throw MiuraResponseException. That case goes to notifyError, and
                    // onConfigurationRequired is not called.
                    kernelHashValues = MiuraResponseGetContactlessKernelHashValues.wrap(response);
                } catch (MiuraResponseException e) {
                    notifyError();
                    return;
                }
                Map<String, String> kernelHashes = kernelHashValues.getKernelHashes();
                Set<ConfigurationItem> configurationItems = new HashSet<>();
                for (String key : kernelHashes.keySet()) {
                    // Only keys that contain emvl2k in any letter case are kept. In the lowercased
                    // key every emvl2k is replaced by nfc.kernel., so EMVL2K2 becomes
                    // nfc.kernel.2. All other keys are dropped.
                    if (key.toLowerCase().contains("emvl2k")) {
                        String miuraDisplayKey = key.toLowerCase().replace("emvl2k", "nfc.kernel.");
                        String value = kernelHashes.get(key);
                        // The hash goes in the third constructor slot, the same slot
                        // EmvKernelHashHandler uses.
                        configurationItems.add(new ConfigurationItem(miuraDisplayKey, null, value, null));
                    }
                }
                notifyConfigurationItems(configurationItems);
            } else {
                notifyError();
            }
        }
    }
}
