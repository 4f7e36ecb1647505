package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.Set;

/**
 * Result of reading the configuration items (files, kernel hashes) installed on the accessory.
 */
public interface SystemGetConfigurationListener {

    /**
     * A Set, so each configuration item appears once, and no order is given.
     */
    void success(Accessory accessory, Set<ConfigurationItem> configurationItems);

    void failure(Accessory accessory, MposError error);
}
