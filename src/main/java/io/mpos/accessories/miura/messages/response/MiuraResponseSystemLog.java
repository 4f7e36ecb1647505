package io.mpos.accessories.miura.messages.response;

/**
 * Solicited reply to a system log archive or remove command; it carries only the status words.
 */
public class MiuraResponseSystemLog extends MiuraResponse {

    private MiuraResponseSystemLog(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);
        // The check runs at construction, so a bad archive or remove reply surfaces as
        // MiuraResponseException from wrap.
        validate();
    }

    public static MiuraResponseSystemLog wrap(MiuraResponse rawResponse) throws MiuraResponseException {
        return new MiuraResponseSystemLog(rawResponse);
    }
}
