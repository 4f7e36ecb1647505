/*
 * Binary TLV holding the application priority indicator as exactly one byte. wrap checks the tag
 * and delegates to create, so the one-byte rule applies to parsed values and built values alike.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagApplicationPriorityIndicator extends MappedBinaryTlv {
    public static int TAG = 0x87;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 1;

    private TagApplicationPriorityIndicator(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationPriorityIndicator create(byte[] value) {
        // Both an empty array and a two-byte array throw here; only a single byte passes.
        if (value.length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        // The byte is passed on as it is, without any check of its bits.
        return new TagApplicationPriorityIndicator(value);
    }

    public static TagApplicationPriorityIndicator wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        return create(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Priority of the application";
    }
}
