/*
 * Wraps a compressed-numeric TLV value under a fixed tag. parse checks the tag and keeps the value
 * as is, with no length limit.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class NfcMaskedTrack2Tlv extends MappedCompressedNumericTlv {
    private static int tagValue = 0x00DFAE6B;

    /**
     * Non-final. TAG holds the array this field had at class initialization, so reassigning tag
     * would make the two differ.
     */
    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);
    public static final byte[] TAG = tag;

    private NfcMaskedTrack2Tlv(byte[] value) {
        super(tag, value);
    }

    public static NfcMaskedTrack2Tlv parse(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }

        return new NfcMaskedTrack2Tlv(primitiveTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "Masked track 2 data using NFC magstripe mode";
    }
}
