/*
 * Wraps a binary TLV value under a fixed tag. parse throws IllegalArgumentException when the tag
 * differs, and otherwise keeps the value without a length check of its own.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class SredDataTlv extends MappedBinaryTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFAE02);
    public static final byte[] TAG = tag;

    private SredDataTlv(byte[] value) {
        super(tag, value);
    }

    public static SredDataTlv parse(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        return new SredDataTlv(primitiveTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "MIURA SRED Data";
    }
}
