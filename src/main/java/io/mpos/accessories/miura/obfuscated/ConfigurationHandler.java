/*
 * Requests the reader's configuration settings and hands them to a listener as a set of
 * ConfigurationItems. sendRequest sends a ConfigurationRequest through the two-argument sendData
 * with true. onResponse turns each key/value pair of a valid MiuraResponseGetConfiguration into
 * one item. An invalid reply goes to notifyError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetConfiguration;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ConfigurationHandler extends ResponseHandler {

    private ConfigurationListener listener;

    public ConfigurationHandler(MiuraPaymentAccessory accessory, ConfigurationListener listener) {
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
        return new Class[]{MiuraResponseGetConfiguration.class};
    }

    @Override
    public final void sendRequest() {
        ConfigurationRequest cmd = new ConfigurationRequest();
        accessory.sendData(cmd.toPacket().serialize(), true);
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseGetConfiguration) {
            if (isValidResponse(response)) {
                Map<String, String> config = ((MiuraResponseGetConfiguration) response).getSettings();
                Set<ConfigurationItem> configurationItems = new HashSet<>();
                for (String key : config.keySet()) {
                    // The setting value goes in the second constructor slot and the last two are
                    // null, whereas the hash handlers put their value in the third slot. An empty
                    // settings map gives an empty set, which is still reported.
                    configurationItems.add(new ConfigurationItem(key, config.get(key), null, null));
                }
                if (listener != null) {
                    listener.onConfigurationRequired(this, configurationItems);
                }
            } else {
                notifyError();
            }
        }
    }
}
