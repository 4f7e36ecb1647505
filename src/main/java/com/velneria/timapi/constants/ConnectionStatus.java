package com.velneria.timapi.constants;

/**
 * State of the link to the terminal: no connection, connected but not logged in, logged in.
 */
public enum ConnectionStatus {
    /**
     * In the order the link progresses: no TCP connection, TCP only, logged in.
     */
    DISCONNECTED,
    LOGGED_OUT,
    LOGGED_IN
}
