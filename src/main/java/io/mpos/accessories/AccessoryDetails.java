package io.mpos.accessories;

/**
 * What an accessory reports about itself: serial number, versions and model.
 */
public interface AccessoryDetails {

    String getSerialNumber();

    String getOsVersion();

    String getSoftwareVersion();

    /**
     * The type as text, as the accessory reports it; getAccessoryType gives the model as an
     * AccessoryType.
     */
    String getType();

    AccessoryType getAccessoryType();
}
