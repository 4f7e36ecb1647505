package io.mpos.accessories.miura.messages.response;

/**
 * Solicited reply that carries no data of its own, only the status words (e.g. to a file write).
 */
public class MiuraResponseEmpty extends MiuraResponse {

    private MiuraResponseEmpty(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);
        // Validated at construction; wrap either gives a checked response or throws
        // MiuraResponseException.
        validate();
    }

    public static MiuraResponseEmpty wrap(MiuraResponse rawResponse) throws MiuraResponseException {
        return new MiuraResponseEmpty(rawResponse);
    }
}
