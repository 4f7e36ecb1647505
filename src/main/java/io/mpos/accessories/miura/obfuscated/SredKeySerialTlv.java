/*
 * Wraps a binary TLV value under a fixed tag. parse accepts only a matching tag with a value of
 * exactly 10 bytes.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class SredKeySerialTlv extends MappedBinaryTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFAE03);
    public static final byte[] TAG = tag;

    private SredKeySerialTlv(byte[] value) {
        super(tag, value);
    }

    public static SredKeySerialTlv parse(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        // Nine or eleven bytes both throw; the check runs before any wrapper is built.
        if (primitiveTlv.getValue().length != 10) {
            throw new IllegalArgumentException("The value must have a length of=" + 10);
        }

        return new SredKeySerialTlv(primitiveTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "MIURA SRED Key Serial Number";
    }
}
