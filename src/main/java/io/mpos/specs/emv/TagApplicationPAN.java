/*
 * Numeric TLV under tag 0x5F34 with a two-byte value. create builds it from a digit string, and
 * wrap takes it from a parsed TLV after checking the tag and the exact length.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class TagApplicationPAN extends MappedNumericTlv {

    public static int TAG = 0x5F34;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 2;

    private TagApplicationPAN(byte[] bytes) {
        super(TAG_BYTES, bytes);
    }

    public static TagApplicationPAN create(String amount) {
        // Non-digits are removed first, so " 0 1" is reduced to "01" and then encoded to exactly
        // FIXED_LENGTH bytes.
        byte[] value = encodeValueFixedLength(EnDecodeHelper.removeAllExceptNumeric(amount), FIXED_LENGTH);
        return new TagApplicationPAN(value);
    }

    public static TagApplicationPAN wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        // TagApplicationPrimaryAccountNumberSequenceNumber uses the same tag with a one-byte
        // value. A TLV of that shape fails this check and has to be wrapped by that class instead.
        if (tlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }

        return new TagApplicationPAN(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Identifies and differentiates cards with the same PAN ";
    }
}
