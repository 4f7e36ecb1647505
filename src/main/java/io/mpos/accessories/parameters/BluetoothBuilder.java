package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

/**
 * Builder for an accessory reached over Bluetooth, optionally narrowed to devices whose name or address starts with a prefix. The package-private constructor means it can only be obtained through
 * AccessoryParameters.Builder.
 */
public class BluetoothBuilder {
    AccessoryFamily accessoryFamily;
    String[] idleText;
    /**
     * Stays false unless keepAlive(true) is called.
     */
    boolean keepAlive;
    Locale locale;
    String bluetoothNamePrefix;
    String bluetoothAddressPrefix;

    /**
     * Construction without a family is closed off; every builder starts from
     * AccessoryParameters.Builder with a family.
     */
    private BluetoothBuilder() {

    }

    BluetoothBuilder(AccessoryFamily accessoryFamily) {
        this.accessoryFamily = accessoryFamily;
    }

    /**
     * Only the family is checked. A null idle text, locale or prefix passes through to the
     * parameters as null.
     */
    public AccessoryParameters build() {
        if (this.accessoryFamily == null) {
            throw new IllegalArgumentException("Accessory Family cannot be null");
        }
        return new AccessoryParameters(this);
    }

    public BluetoothBuilder idleText(String[] idleText) {
        this.idleText = idleText;
        return this;
    }

    public BluetoothBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public BluetoothBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Stored as given, not checked; an unset prefix stays null.
     */
    public BluetoothBuilder bluetoothNamePrefix(String bluetoothNamePrefix) {
        this.bluetoothNamePrefix = bluetoothNamePrefix;
        return this;
    }

    public BluetoothBuilder bluetoothAddressPrefix(String bluetoothAddressPrefix) {
        this.bluetoothAddressPrefix = bluetoothAddressPrefix;
        return this;
    }
}
