package io.mpos.accessories.miura.messages.response;

/**
 * Solicited reply to an abort; it carries only the status words.
 */
public class MiuraResponseAbort extends MiuraResponse {

    private MiuraResponseAbort(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);
        // validate runs in the constructor, so wrap either returns a checked response or throws
        // MiuraResponseException.
        validate();
    }

    public static MiuraResponseAbort wrap(MiuraResponse rawResponse) throws MiuraResponseException {
        return new MiuraResponseAbort(rawResponse);
    }
}
