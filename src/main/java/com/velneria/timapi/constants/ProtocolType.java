package com.velneria.timapi.constants;

/**
 * Protocol spoken with the terminal. SIXML: SIXml messages over TCP (see the package
 * com.velneria.timapi for the framing).
 */
public enum ProtocolType {
    /**
     * The only protocol, and the settings' default.
     */
    SIXML
}
