/*
 * Numeric TLV for the PAN sequence number, a single byte under tag 0x5F34. create strips
 * non-digits and encodes the rest to one byte. wrap requires the tag and exactly one byte, so a
 * two-byte TLV under the same tag is refused here and fits TagApplicationPAN instead.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class TagApplicationPrimaryAccountNumberSequenceNumber extends MappedNumericTlv {

    public static int TAG = 0x5F34;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 1;

    private TagApplicationPrimaryAccountNumberSequenceNumber(byte[] bytes) {
        super(TAG_BYTES, bytes);
    }

    public static TagApplicationPrimaryAccountNumberSequenceNumber create(String psn) {
        // Inputs such as "01" and " 0-1" both reduce to "01" before being encoded into
        // FIXED_LENGTH bytes.
        byte[] value = encodeValueFixedLength(EnDecodeHelper.removeAllExceptNumeric(psn), FIXED_LENGTH);
        return new TagApplicationPrimaryAccountNumberSequenceNumber(value);
    }

    public static TagApplicationPrimaryAccountNumberSequenceNumber wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        // Any value length other than one byte throws, even when the tag matches.
        if (tlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }

        return new TagApplicationPrimaryAccountNumberSequenceNumber(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Identifies and differentiates cards with the same PAN";
    }
}
