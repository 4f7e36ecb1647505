/*
 * Models the cardholder name (tag 5F20) as an alphanumeric-special TLV whose value must be 2 to 26
 * bytes. Both construction paths end in create, so wrap applies the same bounds after its tag
 * check.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/*
tag: 5F20
 */
public class TagCardholderName extends MappedAlphanumericSpecialTlv {

    
    public static int TAG = 0x5F20;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public static int MIN_LENGTH = 2;
    public static int MAX_LENGTH = 26;

    private TagCardholderName(final byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Checks the lower bound first, then the upper; a 1-byte value fails with its length shown in
     * parentheses, and a 27-byte value fails the second check, while lengths 2 and 26 are
     * accepted.
     */
    public static TagCardholderName create(final byte[] value) {
        if (value.length < MIN_LENGTH) {
            throw new IllegalArgumentException("The name must be at least " + MIN_LENGTH + " bytes long. (" + value.length + ")");
        }
        if (value.length > MAX_LENGTH) {
            throw new IllegalArgumentException("The name must not be longer than " + MAX_LENGTH + " bytes. (" + value.length + ")");
        }
        return new TagCardholderName(value);
    }

    public static TagCardholderName wrap(final PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return TagCardholderName.create(primitiveTlv.getValue());
    }
    
    @Override
    public String getDescription() {
        return "Indicates cardholder name according to ISO 7813";
    }

}
