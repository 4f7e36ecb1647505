/*
 * Wraps a primitive TLV with tag 5F28 as a typed numeric element. It first checks the tag and that
 * the value is exactly two bytes. The constructor is private, so from outside an instance is made
 * only through wrap.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag '5F28' Issuer Country Code
 */
public class TagIssuerCountryCode extends MappedNumericTlv {

    public static int TAG = 0x5F28;
    /**
     * Computed once from TAG with leading zero bytes stripped, giving the two bytes 5F 28 that
     * hasThisTag compares against.
     */
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 2;

    private TagIssuerCountryCode(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagIssuerCountryCode wrap(PrimitiveTlv tlv) {
        boolean thisTag = tlv.hasThisTag(TAG_BYTES);
        if (!thisTag) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        // A value of one or three bytes throws here, even when the tag matched.
        if (tlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }

        return new TagIssuerCountryCode(tlv.getValue());
    }

    public String getDescription() {
        return "Indicates the country of the issuer according to ISO 3166";
    }
}
