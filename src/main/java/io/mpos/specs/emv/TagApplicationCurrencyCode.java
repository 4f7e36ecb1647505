/*
 * Wraps a parsed application currency code TLV whose value must be exactly two bytes. Only wrap
 * creates instances. It rejects a TLV with another tag, or a value of any other length, by
 * throwing IllegalArgumentException, and then hands the value to the private constructor.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagApplicationCurrencyCode extends MappedNumericTlv {

    public static final int TAG = 0x9F42;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    /**
     * Two bytes is the only value length that wrap accepts.
     */
    public static final int FIXED_LENGTH = 2;

    private TagApplicationCurrencyCode(byte[] bytes) {
        super(TAG_BYTES, bytes);
    }

    public static TagApplicationCurrencyCode wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        if (tlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }

        return new TagApplicationCurrencyCode(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Indicates the currency in which the account is managed according to ISO 4217";
    }
}
