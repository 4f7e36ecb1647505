package io.mpos.accessories;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.provider.Provider;

import java.util.Locale;

/**
 * A connected accessory (card reader, printer, scanner) as the API sees it: how it was reached,
 * what it is, its state and its components. AbstractAccessory and AbstractPaymentAccessory
 * implement it.
 */
public interface Accessory {

    /**
     * The parameters the accessory was set up with, as built by one of the AccessoryParameters
     * builders.
     */
    AccessoryParameters getAccessoryParameters();

    AccessoryDetails getAccessoryDetails();

    AccessoryType getType();

    AccessoryFamily getFamily();

    AccessoryConnectionType getConnectionType();

    /**
     * MiuraPaymentAccessory treats CONFIGURING_COMMUNICATION_LINK like a lost link, so test for
     * CONNECTED rather than for "not DISCONNECTED".
     */
    AccessoryConnectionState getConnectionState();

    AccessoryBatteryState getBatteryState();

    int getBatteryLevel();

    Locale getLocale();

    void setLocale(Locale locale);

    /**
     * See AccessoryUpdateRequirement for which components the requirement covers.
     */
    AccessoryUpdateRequirement getUpdateRequirement();

    /**
     * The provider the accessory is connected through.
     */
    Provider getProvider();

    /**
     * Returns the accessory's component of the given type, or null if it has none.
     */
    AccessoryComponent getAccessoryComponent(AccessoryComponentType accessoryComponentType);
}
