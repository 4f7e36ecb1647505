/*
 * Represents an application label as an ISO Latin-1 alphanumeric TLV of 1 to 16 bytes. wrap checks
 * the tag and then reuses create, so both paths apply the same length bounds. Both throw
 * IllegalArgumentException for a length outside them.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphaNumericISOLatin1Tlv;
import io.mpos.specs.helper.ByteHelper;

public class TagApplicationLabelISOLatin1 extends MappedAlphaNumericISOLatin1Tlv {

    public static int TAG = 0x50;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int MIN_LENGTH = 1;
    public static int MAX_LENGTH = 16;

    private TagApplicationLabelISOLatin1(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationLabelISOLatin1 create(byte[] label) {
        // An empty array is rejected here, so a label built by this class always has at least one
        // byte.
        if (label.length < MIN_LENGTH) {
            throw new IllegalArgumentException("The AID must be at least 1 bytes long.");
        }
        if (label.length > MAX_LENGTH) {
            throw new IllegalArgumentException("The AID must not be longer than 16 bytes.");
        }

        // Only the length is checked in this method, not which characters the bytes encode.
        return new TagApplicationLabelISOLatin1(label);
    }

    public static TagApplicationLabelISOLatin1 wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return create(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Mnemonic associated with the AID according to ISO/IEC 7816-5";
    }
}
