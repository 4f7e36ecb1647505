package com.velneria.timapi.constants;

/**
 * Error of a request. Codes with a wire number come from the terminal (the ResultCode attribute of
 * a SIXml response, 0 meaning success); the API_ codes are found by the terminal API itself.
 */
public enum ResultCode {
    /** The terminal declined the request (e.g. a reversal of an unknown transaction). */
    DECLINED_GENERIC(1),
    /** The request was cancelled (cancel from the ECR or the stop key). */
    USER_CANCEL(2),
    /** No card was presented in the terminal's time. */
    CARD_TIMEOUT(3),
    /** The request is not allowed in the terminal's present state. */
    NOT_ALLOWED(4),

    /** The TCP connection to the terminal could not be made. */
    API_CONNECT_FAIL_TERMINAL(-1),
    /** The connection broke while it was in use. */
    API_CONNECTION_LOST(-1),
    /** The terminal did not answer in time. */
    API_TIMEOUT(-1),
    /** Another request is still running. */
    API_REQUEST_IN_PROGRESS(-1),
    /** The request ended because disconnect was called. */
    API_DISCONNECTED(-1),
    /** The terminal sent something that could not be read. */
    API_INVALID_ANSWER(-1),
    /** The terminal object was disposed. */
    API_DISPOSED(-1);

    /**
     * -1 for every API code, so the number cannot tell them apart; compare the constants instead.
     */
    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    /** The number on the wire, -1 for API codes. */
    public int getCode() {
        return code;
    }

    /** The result code for a number the terminal sent; API_INVALID_ANSWER for an unknown one. */
    public static ResultCode fromCode(long code) {
        // Takes a long, so values outside int range also end as API_INVALID_ANSWER.
        for (ResultCode resultCode : values()) {
            // code >= 0 skips the API codes, so a -1 from the terminal never maps to
            // API_CONNECT_FAIL_TERMINAL. 0 has no constant and gives API_INVALID_ANSWER.
            if (resultCode.code >= 0 && resultCode.code == code) {
                return resultCode;
            }
        }
        return API_INVALID_ANSWER;
    }
}
