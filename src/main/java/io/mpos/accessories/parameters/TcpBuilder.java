package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

/**
 * Builder for an accessory reached over TCP at a remote host and port. The package-private constructor means it can only be obtained through
 * AccessoryParameters.Builder.
 */
public class TcpBuilder {
    AccessoryFamily accessoryFamily;
    String[] idleText;
    boolean keepAlive;
    Locale locale;
    String remote;
    int port;

    /**
     * Construction without a family, remote and port is closed off; the builder comes from
     * AccessoryParameters.Builder.
     */
    private TcpBuilder() {

    }

    /**
     * remote and port are stored unchecked; a null remote or a port outside 0..65535 is not
     * rejected here.
     */
    TcpBuilder(AccessoryFamily accessoryFamily, String remote, int port) {
        this.accessoryFamily = accessoryFamily;
        this.remote = remote;
        this.port = port;
    }

    /**
     * Only the family is checked; an unset idle text or locale reaches the parameters as null.
     */
    public AccessoryParameters build() {
        if (this.accessoryFamily == null) {
            throw new IllegalArgumentException("Accessory Family cannot be null");
        }
        return new AccessoryParameters(this);
    }

    public TcpBuilder idleText(String[] idleText) {
        this.idleText = idleText;
        return this;
    }

    public TcpBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public TcpBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }
}
