package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;

/**
 * Result of reading the accessory's details (serial number, versions) and type.
 */
public interface SystemGetInformationListener {

    /**
     * success hands over the details and the type side by side; failure hands over only the
     * accessory and the error.
     */
    void success(Accessory accessory, AccessoryDetails accessoryDetails, AccessoryType accessoryType);

    void failure(Accessory accessory, MposError error);
}
