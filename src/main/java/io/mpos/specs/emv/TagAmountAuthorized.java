/*
 * Represents the authorized transaction amount as a numeric TLV with a six-byte value. create
 * builds the value from a string, and wrap checks a parsed TLV and reuses its value. The private
 * constructor leaves these two methods as the only ways to make an instance.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class TagAmountAuthorized extends MappedNumericTlv {

    public static int TAG = 0x9F02;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 6;

    private TagAmountAuthorized(byte[] bytes) {
        super(TAG_BYTES, bytes);
    }

    public static TagAmountAuthorized create(String amount) {
        // Every character except digits is dropped first, so "12.34" becomes "1234" before it is
        // encoded to exactly FIXED_LENGTH bytes.
        byte[] value = encodeValueFixedLength(EnDecodeHelper.removeAllExceptNumeric(amount), FIXED_LENGTH);
        return new TagAmountAuthorized(value);
    }

    public static TagAmountAuthorized wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        // A parsed value of any length other than six bytes is rejected here, after the tag check
        // has passed.
        if (tlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }

        return new TagAmountAuthorized(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Authorised amount of the transaction (excluding adjustments)";
    }
}
