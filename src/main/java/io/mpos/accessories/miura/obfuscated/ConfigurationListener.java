package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.Set;

/**
 * Listens for miura events during the configuration phase
 */
public interface ConfigurationListener {
    /**
     * Errors and the set of required configuration items are reported together with the handler
     * that produced them.
     */
    void onError(ResponseHandler response, MposError error);
    void onConfigurationRequired(ResponseHandler response, Set<ConfigurationItem> items);
}
