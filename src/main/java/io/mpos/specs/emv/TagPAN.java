/*
 * Represents the primary account number (tag 5A) as a compressed numeric TLV of at most 19 digits.
 * create cleans and encodes a digit string, while wrap accepts already encoded bytes after
 * checking the tag and byte length. The two paths therefore limit digits and bytes respectively.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/*
tag: 5A
 */
public class TagPAN extends MappedCompressedNumericTlv {

    
    public static int TAG = 0x5a;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public static int MAX_LENGTH_DIGITS = 19;

    /**
     * Two digits fit in each byte, so odd counts round up: (19 + 1) / 2 = 10 bytes.
     */
    public static int MAX_LENGTH_BYTES = ((MAX_LENGTH_DIGITS + 1)/2);

    private TagPAN(final byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagPAN create(final String stringValue) {
        // Non-digit characters are dropped before counting, so "1234 5678" counts as 8 digits, not
        // 9.
        final String digitsOnly = EnDecodeHelper.removeAllExceptNumeric(stringValue);
        if (digitsOnly.length() > MAX_LENGTH_DIGITS) {
            throw new IllegalArgumentException("The pan must not be longer than " + MAX_LENGTH_DIGITS + " digits.");
        }
        final byte[] bcdValue = encodeValueVariableLength(digitsOnly);
        return new TagPAN(bcdValue);
    }

    public static TagPAN wrap(final PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        if (primitiveTlv.getValue().length > MAX_LENGTH_BYTES) {
            throw new IllegalArgumentException("The value must not be larger than : " + MAX_LENGTH_BYTES);
        }
        TagPAN tlv = new TagPAN(primitiveTlv.getValue());
        return tlv;
    }
    
    @Override
    public String getDescription() {
        return "Application Primary Account Number (PAN); Valid cardholder account number";
    }
    
}
