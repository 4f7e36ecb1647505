package com.velneria.timapi.protocol;

/**
 * Base of the SIXml messages: a root element sixml:Request, sixml:Response or sixml:Notification
 * naming its FunctionGroup and Function, with the SequenceNumber that pairs a response with its
 * request and, in a response, the ResultCode (0 for success).
 */
public abstract class SixmlMessage extends SixmlContainer {

    public SixmlMessage() {
    }

    public SixmlMessage(SixmlMessage that) {
        super(that);
    }

    /**
     * Together with getFunction names the message, e.g. "Admin" and "Login".
     */
    public abstract String getFunctionGroup();

    public abstract String getFunction();

    /**
     * May be null: the subclasses leave it unset until assigned, or when the parsed element lacks
     * it.
     */
    public abstract Long getSequenceNumber();

    /** The result code of a response; null for requests and notifications. */
    public Long getResultCode() {
        return null;
    }
}
