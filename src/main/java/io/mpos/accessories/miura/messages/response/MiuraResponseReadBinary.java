package io.mpos.accessories.miura.messages.response;

/**
 * Solicited reply to a read binary command: the data is the raw chunk of the selected file, not
 * TLV.
 */
public class MiuraResponseReadBinary extends MiuraResponse {

    private MiuraResponseReadBinary(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);
        // Validated at construction. The data is a raw file chunk, so it must not be parsed as
        // TLV.
        validate();
    }

    public static MiuraResponseReadBinary wrap(MiuraResponse rawResponse) throws MiuraResponseException {
        return new MiuraResponseReadBinary(rawResponse);
    }
}
