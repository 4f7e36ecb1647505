package io.mpos.accessories.miura.messages.response;

/**
 * Solicited reply to a display text command; it carries only the status words.
 */
public class MiuraResponseDisplayText extends MiuraResponse {

    private MiuraResponseDisplayText(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);
        // The check runs at construction, so a display text response that wrap returns has already
        // passed validate.
        validate();
    }

    public static MiuraResponseDisplayText wrap(MiuraResponse rawResponse) throws MiuraResponseException {
        return new MiuraResponseDisplayText(rawResponse);
    }
}
