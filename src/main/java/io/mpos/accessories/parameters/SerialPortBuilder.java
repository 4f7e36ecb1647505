/*
 * Gathers the settings for an accessory on a serial port and turns them into AccessoryParameters.
 * The constructor takes the family and port name; idle text, keep-alive, locale and a secondary
 * port are optional chained setters; build then hands the whole builder to AccessoryParameters.
 */
package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

/**
 * Builder for an accessory on a serial port, with an optional secondary port. The package-private constructor means it can only be obtained through
 * AccessoryParameters.Builder.
 */
public class SerialPortBuilder {
    AccessoryFamily accessoryFamily;
    String[] idleText;
    /**
     * Unset options keep Java defaults: keepAlive false, the others null.
     */
    boolean keepAlive;
    Locale locale;
    String serialPortName;
    String secondaryPortName;

    private SerialPortBuilder() {

    }

    SerialPortBuilder(AccessoryFamily accessoryFamily, String serialPortName) {
        this.accessoryFamily = accessoryFamily;
        this.serialPortName = serialPortName;
    }

    /**
     * Only the family is checked, so a null serialPortName still builds.
     */
    public AccessoryParameters build() {
        if (this.accessoryFamily == null) {
            throw new IllegalArgumentException("Accessory Family cannot be null");
        }
        return new AccessoryParameters(this);
    }

    public SerialPortBuilder idleText(String[] idleText) {
        this.idleText = idleText;
        return this;
    }

    public SerialPortBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public SerialPortBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Stays null unless this is called.
     */
    public SerialPortBuilder secondaryPortName(String secondaryPortName) {
        this.secondaryPortName = secondaryPortName;
        return this;
    }
}
