package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.List;

/**
 * Result of installing configuration files; delayed tells whether they take effect only later.
 */
public interface SystemSetConfigurationListener {

    void success(Accessory accessory, List<WhitelistAccessoryRequirement> requirements, boolean delayed);

    /**
     * Failure carries no requirements list, unlike the failure of the software listener.
     */
    void failure(Accessory accessory, MposError error);
}
