/*
 * Checks that a reader's secure PAN reply succeeded and carries the encrypted data, key serial and
 * numeric data tags. A failing status code throws, with a message chosen per code. A successful
 * reply is validated and all three tags are parsed, so wrap returns only when every step passes.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.NumericDataTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;
import io.mpos.accessories.miura.obfuscated.SredDataTlv;
import io.mpos.accessories.miura.obfuscated.SredKeySerialTlv;

public class MiuraResponseGetSecurePAN extends MiuraResponse {

    private MiuraResponseGetSecurePAN(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);

        if (rawResponse.getSWCode() != 16) {
            // Uses the same codes and messages as the secure data response: 65 and 224 have their
            // own messages, and all other codes give Unknown error.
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

        // The lookup order decides which missing tag is reported first, and any failed lookup ends
        // construction.
        SredDataTlv sredDataTlv = SredDataTlv.parse(getPrimitiveTlv(SredDataTlv.tag));
        SredKeySerialTlv keySerialTlv = SredKeySerialTlv.parse(getPrimitiveTlv(SredKeySerialTlv.tag));
        NumericDataTlv numericDataTlv = NumericDataTlv.parse(getPrimitiveTlv(NumericDataTlv.tag));

        sredDataTlv.getValueAsString();
        keySerialTlv.getValueAsString();
        numericDataTlv.getValueAsString();
    }

    @Override
    protected final byte[][] getExpectedTags() {
        // Declares the E1 template and the three tags parsed above as the expected tags.
        return new byte[][]{ResponseTemplateE1Tlv.tag, SredDataTlv.tag, SredKeySerialTlv.tag, NumericDataTlv.tag};
    }

    public static MiuraResponseGetSecurePAN wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseGetSecurePAN(rawResponse);
    }
}
