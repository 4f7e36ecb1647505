/*
 * Wraps a binary TLV value under a fixed tag. parse accepts it only when the tag matches and the
 * value is exactly 16 bytes.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class Md5Tlv extends MappedBinaryTlv {

    /**
     * Unlike most of these wrappers, no TAG alias is declared, so callers must use this field.
     */
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFA304);

    private Md5Tlv(byte[] value) {
        super(tag, value);
    }

    public static Md5Tlv parse(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        if (primitiveTlv.getValue().length != 16) {
            throw new IllegalArgumentException("The value must have a length of=" + 16);
        }

        return new Md5Tlv(primitiveTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "MIURA MD5SUM";
    }
}
