/*
 * Models the extended cardholder name (tag 9F0B) as an alphanumeric-special TLV whose value must
 * be 27 to 45 bytes. wrap checks the tag and then relies on create for the length bounds.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/*
tag: 9f0b
 */
public class TagCardholderNameExtended extends MappedAlphanumericSpecialTlv {
    
    
    public static int TAG = 0x9F0B;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    /**
     * The range starts one byte above the 26-byte maximum of TagCardholderName, so a name of a
     * given length fits exactly one of the two tags; a 30-byte name, for example, is rejected
     * there and accepted here.
     */
    public static int MIN_LENGTH = 27;
    public static int MAX_LENGTH = 45;

    private TagCardholderNameExtended(final byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagCardholderNameExtended create(final byte[] value) {
        if (value.length < MIN_LENGTH) {
            throw new IllegalArgumentException("The name must be at least " + MIN_LENGTH + " bytes long.");
        }
        if (value.length > MAX_LENGTH) {
            throw new IllegalArgumentException("The name must not be longer than " + MAX_LENGTH + " bytes.");
        }
        return new TagCardholderNameExtended(value);
    }

    public static TagCardholderNameExtended wrap(final PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return TagCardholderNameExtended.create(primitiveTlv.getValue());
    }
    
    @Override
    public String getDescription() {
        return "Indicates the whole cardholder name when greater than 26 characters using the same coding convention as in ISO 7813";
    }

}
