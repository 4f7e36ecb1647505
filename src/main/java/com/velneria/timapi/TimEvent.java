/*
 * Fixed record of which terminal finished which request and how it ended; a listener tells success
 * from failure only by whether getException returns null.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.RequestType;

/**
 * Identifies a completed request in the listener callbacks; carries its error, null on success.
 */
public class TimEvent {

    private final Terminal terminal;
    private final RequestType requestType;
    private final TimException exception;

    public TimEvent(Terminal terminal, RequestType requestType, TimException exception) {
        this.terminal = terminal;
        this.requestType = requestType;
        this.exception = exception;
    }

    public Terminal getTerminal() {
        return terminal;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public TimException getException() {
        return exception;
    }

    @Override
    public String toString() {
        // Gives for example "LOGIN ok", or "LOGIN failed: API_TIMEOUT", since a TimException
        // without extra text has its result code's name as its message.
        return requestType + (exception != null ? " failed: " + exception.getMessage() : " ok");
    }
}
