/*
 * Represents the secondary (cashback) amount as a numeric TLV with a six-byte value. create builds
 * the value from a string, and wrap checks a parsed TLV and reuses its value. The private
 * constructor leaves these two methods as the only ways to make an instance.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class TagAmountOther extends MappedNumericTlv {

    public static int TAG = 0x9F03;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 6;

    private TagAmountOther(byte[] bytes) {
        super(TAG_BYTES, bytes);
    }

    public static TagAmountOther create(String amount) {
        // Non-digits are removed before encoding, so "5,00" is reduced to "500" and then encoded
        // to exactly FIXED_LENGTH bytes.
        byte[] value = encodeValueFixedLength(EnDecodeHelper.removeAllExceptNumeric(amount), FIXED_LENGTH);
        return new TagAmountOther(value);
    }

    public static TagAmountOther wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        // The tag is checked first and the length second; either mismatch throws
        // IllegalArgumentException.
        if (tlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }

        return new TagAmountOther(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Secondary amount associated with the transaction representing a cashback amount";
    }
}
