/*
 * Wraps a received TLV with tag 5F22 as the track 2 element, keeping its value as given. The
 * constructor is private, so wrap is the only way to create one from outside.
 */
package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * MPI tag '5F22' Track 2: the data of magnetic stripe track 2 as ASCII text.
 */
public class TagMpiVipaTrack2 extends MappedAlphanumericSpecialTlv {

    public static final int TAG = 0x5F22;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagMpiVipaTrack2(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Throws IllegalArgumentException when the tag differs; no length is checked, so an empty
     * value is accepted.
     */
    public static TagMpiVipaTrack2 wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagMpiVipaTrack2(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MPI magnetic stripe track 2";
    }
}
