package io.mpos.accessories.miura.messages.response;

/**
 * Solicited reply to a P2PE initialise command; it carries only the status words.
 */
public class MiuraResponseP2PEInitialise extends MiuraResponse {

    private MiuraResponseP2PEInitialise(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);
        // The check runs at construction, so a bad P2PE initialise reply surfaces as
        // MiuraResponseException from wrap.
        validate();
    }

    public static MiuraResponseP2PEInitialise wrap(MiuraResponse rawResponse) throws MiuraResponseException {
        return new MiuraResponseP2PEInitialise(rawResponse);
    }
}
