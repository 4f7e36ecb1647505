package com.velneria.timapi.constants;

/**
 * The requests of the terminal API; a TimEvent names the request it completes.
 */
public enum RequestType {
    /**
     * Roughly in the order of a session, from CONNECT to DISCONNECT.
     */
    CONNECT,
    LOGIN,
    ACTIVATE,
    TRANSACTION,
    COMMIT,
    BALANCE,
    RECEIPT_REQUEST,
    OPEN_DIALOG_MODE,
    SHOW_DIALOG,
    CLOSE_DIALOG_MODE,
    DEACTIVATE,
    LOGOUT,
    DISCONNECT,
    CANCEL
}
