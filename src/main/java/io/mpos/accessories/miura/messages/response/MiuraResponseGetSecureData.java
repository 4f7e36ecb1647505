/*
 * Extracts an encrypted PAN, its key serial number and a check value from a reader reply. A
 * failing status code throws, with a message picked by code, so only successful replies are
 * validated and parsed. All three tags are required, and each is stored as a string. Nothing is
 * decrypted here, and the strings are passed on exactly as read.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.NumericDataTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.obfuscated.SredDataTlv;
import io.mpos.accessories.miura.obfuscated.SredKeySerialTlv;

public class MiuraResponseGetSecureData extends MiuraResponse {
    private String encryptedPan;
    private String panKsn;
    /**
     * Taken from the numeric data tag of the reply.
     */
    private String panCheck;

    private MiuraResponseGetSecureData(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);

        if (rawResponse.getSWCode() != 16) {
            // Codes 65 and 224 get their own messages, and every other code falls to Unknown
            // error. Construction never continues past this switch.
            switch (rawResponse.getSWCode()) {
                case 65:
                    throw new MiuraResponseException(this, "The operation was aborted/cancelled by the user");
                case 224:
                    throw new MiuraResponseException(this, "SRED is not initialized");
                default:
                    throw new MiuraResponseException(this, "Unknown error");
            }
        }

        validate();

        // Each of the three lookups is mandatory. The fields are assigned only after all three
        // parse, so a failed lookup leaves none of them set and fails wrap.
        SredDataTlv sredDataTlv = SredDataTlv.parse(getPrimitiveTlv(SredDataTlv.tag));
        SredKeySerialTlv keySerialTlv = SredKeySerialTlv.parse(getPrimitiveTlv(SredKeySerialTlv.tag));
        NumericDataTlv numericDataTlv = NumericDataTlv.parse(getPrimitiveTlv(NumericDataTlv.tag));

        this.encryptedPan = sredDataTlv.getValueAsString();
        this.panKsn = keySerialTlv.getValueAsString();
        this.panCheck = numericDataTlv.getValueAsString();
    }

    @Override
    protected final byte[][] getExpectedTags() {
        // Lists the E1 template plus the three data tags read below.
        return new byte[][]{ResponseTemplateE1Tlv.tag, SredDataTlv.tag, SredKeySerialTlv.tag, NumericDataTlv.tag};
    }

    public static MiuraResponseGetSecureData wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseGetSecureData(rawResponse);
    }

    public final String getEncryptedPan()
    {
        return this.encryptedPan;
    }

    public final String getPanKsn() { return this.panKsn; }

    public final String getPanCheck() { return this.panCheck; }

}
