/*
 * Wraps a compressed-numeric TLV value under a fixed tag. parse checks only the tag and passes the
 * value through without a length check.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MaskedPanTlv extends MappedCompressedNumericTlv {

    private static int tagValue = 0x00DFAE5A;

    /**
     * Not final. TAG copies this reference at class initialization, so assigning a new array here
     * later would leave TAG pointing at the old one.
     */
    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);
    public static final byte[] TAG = tag;

    private MaskedPanTlv(byte[] value) {
        super(tag, value);
    }

    public static MaskedPanTlv parse(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }

        return new MaskedPanTlv(primitiveTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "Masked PAN";
    }
}
