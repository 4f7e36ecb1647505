package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag '57' Track 2 Equivalent Data
 */
public class TagTrack2EquivalentData extends MappedCompressedNumericTlv {

    public static int TAG = 0x57;
    /**
     * This is derived from TAG at class initialisation: 0x57 gives the single byte 57.
     */
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagTrack2EquivalentData(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * The value is kept as received: PAN, separator 'D', expiry date, service code and
     * discretionary data, padded with 'F' to whole bytes.
     */
    public static TagTrack2EquivalentData wrap(PrimitiveTlv tlv) {
        // There is no length check, because the value length varies with the PAN and the
        // discretionary data.
        boolean thisTag = tlv.hasThisTag(TAG_BYTES);
        if (!thisTag) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        return new TagTrack2EquivalentData(tlv.getValue());
    }

    public String getDescription() {
        return "Contains the data elements of track 2 according to ISO/IEC 7813, excluding start sentinel, end sentinel, and LRC";
    }
}
