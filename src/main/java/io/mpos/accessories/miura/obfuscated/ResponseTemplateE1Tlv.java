/*
 * Describes a constructed response template under a fixed one-byte tag. Its constructor passes a
 * zero byte and 0 to the superclass constructor.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ResponseTemplateE1Tlv extends AbstractMappedConstructedTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xE1);
    public static final byte[] TAG = tag;

    protected ResponseTemplateE1Tlv() {
        super((byte) 0, 0);
    }

    @Override
    public final String getDescription() {
        return "MIURA Response TLV Template E1";
    }
}
