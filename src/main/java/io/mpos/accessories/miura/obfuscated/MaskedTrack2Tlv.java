/*
 * Wraps an alphanumeric-special TLV value under a fixed tag. parse enforces the tag and a maximum
 * of 40 bytes, while ofBytes builds one directly from raw bytes.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MaskedTrack2Tlv extends MappedAlphanumericSpecialTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFAE22);
    public static final byte[] TAG = tag;

    private MaskedTrack2Tlv(byte[] value) {
        super(tag, value);
    }

    public static MaskedTrack2Tlv parse(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        // A 40-byte value is accepted and 41 bytes throws; an empty value passes this check.
        if (primitiveTlv.getValue().length > 40) {
            throw new IllegalArgumentException("The value must not be longer than 40 bytes.");
        }

        return new MaskedTrack2Tlv(primitiveTlv.getValue());
    }

    /**
     * Skips both the tag check and the 40-byte limit, so the caller must keep the value length
     * within bounds.
     */
    public static MaskedTrack2Tlv ofBytes(byte[] bytes){
        return new MaskedTrack2Tlv(bytes);
    }

    @Override
    public final String getDescription() {
        return "MIURA Masked Track 2";
    }
}
