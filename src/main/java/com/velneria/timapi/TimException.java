package com.velneria.timapi;

import com.velneria.timapi.constants.ResultCode;

/**
 * Error of a terminal request: thrown by the synchronous calls and handed to the listener in the
 * TimEvent of an asynchronous one.
 */
public class TimException extends Exception {

    private static final long serialVersionUID = 1L;

    private final ResultCode resultCode;
    private final String errorMessage;

    public TimException(ResultCode resultCode) {
        this(resultCode, null);
    }

    public TimException(ResultCode resultCode, String errorMessage) {
        // The message is the code's name, with ": " and the text appended only when a text is
        // given, for example "USER_CANCEL: stopped".
        super(resultCode + (errorMessage != null ? ": " + errorMessage : ""));
        this.resultCode = resultCode;
        this.errorMessage = errorMessage;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    /** The terminal's or the API's text for the error; the result code's name if there is none. */
    public String getErrorMessage() {
        // Never null, because the code's name fills in when there is no text.
        return errorMessage != null ? errorMessage : resultCode.toString();
    }
}
