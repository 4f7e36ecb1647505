/*
 * Compressed-numeric TLV holding the primary account number, whose length follows the number of
 * digits rather than a fixed size. create strips every non-digit from the input and encodes the
 * rest at variable length. wrap checks only the tag and keeps the parsed value.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class TagApplicationPrimaryAccountNumber extends MappedCompressedNumericTlv {

    public static int TAG = 0x5A;
    public static  byte[]TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagApplicationPrimaryAccountNumber(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationPrimaryAccountNumber create(String pan) {
        // A number entered with spaces, such as "1234 5678 9012 3456", is reduced to its 16 digits
        // before encoding.
        byte[] value = encodeValueVariableLength(EnDecodeHelper.removeAllExceptNumeric(pan));
        return new TagApplicationPrimaryAccountNumber(value);
    }

    public static TagApplicationPrimaryAccountNumber wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        // No length check is made here, unlike the fixed-length tags.
        return new TagApplicationPrimaryAccountNumber(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Valid cardholder account number";
    }
}
