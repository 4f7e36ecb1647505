package com.velneria.timapi.constants;

/**
 * How the terminal is reached. ON_FIX_IP: a TCP connection to the IP address and port of the
 * settings.
 */
public enum ConnectionMode {
    /**
     * The only mode, and the settings' default.
     */
    ON_FIX_IP
}
