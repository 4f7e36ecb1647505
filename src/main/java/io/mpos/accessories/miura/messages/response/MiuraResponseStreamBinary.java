/*
 * Returns the value of the Md5Tlv tag from a stream-binary reply when the reply carries a TLV
 * body, and null otherwise.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.Md5Tlv;

public class MiuraResponseStreamBinary extends MiuraResponse {

    private byte[] data = null;

    private MiuraResponseStreamBinary(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);

        validate();

        // Without a TLV body the reply is accepted and getStreamData returns null.
        if (tlv != null) {
            data = Md5Tlv.parse(getPrimitiveTlv(Md5Tlv.tag)).getValue();
        }
    }

    public static MiuraResponseStreamBinary wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseStreamBinary(rawResponse);
    }

    /**
     * Returns the internal array, not a copy.
     */
    public final byte[] getStreamData() {
        return data;
    }

}
