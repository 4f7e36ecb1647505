/*
 * Validates a P2PE status reply and throws when the reported status byte has its top bit set.
 * Error values 0x81 through 0x85 each give a specific certificate, key signing key or internal
 * error message, and any other error value gives Unknown error. A status without the top bit
 * passes, and the object holds no further data.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.P2peStatusTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;

public class MiuraResponseP2PEStatus extends MiuraResponse {

    private MiuraResponseP2PEStatus(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);

        validate();

        byte status = P2peStatusTlv.parse(getPrimitiveTlv(P2peStatusTlv.tag)).getStatus();
        // 1 << 7 is 0x80, and sign extension of a negative byte keeps that bit, so this is true
        // exactly when status is negative.
        boolean errorOccurred = (status & 1 << 7) == 0x80;

        //only look for certificate errors, internal consistency errors, and an unknown error
        if(errorOccurred) {
            // The cases are written as signed bytes: -0x7f is 0x81, -0x7e is 0x82 and so on up to
            // -0x7b as 0x85. Raw 0x80, and 0x86 and above, fall to default.
            switch(status) {
                case -0x7f: throw new MiuraResponseException(this, "P2PE: Root certificate error");
                case -0x7e: throw new MiuraResponseException(this, "P2PE: Product certificate error");
                case -0x7d:throw new MiuraResponseException(this, "P2PE: Terminal certificate error");
                case -0x7c: throw new MiuraResponseException(this, "P2PE: Key signing key error");
                case -0x7b: throw new MiuraResponseException(this, "P2PE: Internal error, contact Miura Systems - this is very bad");
                default: throw new MiuraResponseException(this, "Unknown error");
            }
        }
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{ResponseTemplateE1Tlv.tag, P2peStatusTlv.tag};
    }

    public static MiuraResponseP2PEStatus wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseP2PEStatus(rawResponse);
    }
}
