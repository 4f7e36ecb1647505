/*
 * Checks that a raw reader response is a card status reply. After validation it looks up and wraps
 * the card status tag, so a failed lookup of that tag propagates out of wrap as
 * MiuraResponseException.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.ResponseTemplateE1Tlv;
import io.mpos.specs.mpivipa.TagMpiVipaCardStatus;

public class MiuraResponseCardStatus extends MiuraResponse {

    private MiuraResponseCardStatus(MiuraResponse rawResponse) throws MiuraResponseException {
        super(rawResponse);
        validate();

        TagMpiVipaCardStatus cardStatusTLV = TagMpiVipaCardStatus.wrap(getPrimitiveTlv(TagMpiVipaCardStatus.TAG_BYTES));
        cardStatusTLV.getValue();
        cardStatusTLV.getValue();
    }

    @Override
    protected final byte[][] getExpectedTags() {
        // Declares the E1 template and the card status tag as the tags this response expects.
        return new byte[][]{ResponseTemplateE1Tlv.tag, TagMpiVipaCardStatus.TAG_BYTES};
    }

    public static MiuraResponseCardStatus wrap(MiuraResponse rawResponse) throws MiuraResponseException
    {
        return new MiuraResponseCardStatus(rawResponse);
    }
}
