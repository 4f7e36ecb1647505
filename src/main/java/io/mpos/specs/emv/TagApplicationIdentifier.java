/*
 * Represents an application identifier whose value is 5 to 16 bytes long. wrap checks the tag and
 * then delegates to create, so parsed values and newly built values pass the same length bounds.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagApplicationIdentifier /*AKA AID*/ extends MappedBinaryTlv {

    public static int TAG = 0x9F06;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int MIN_LENGTH = 5;
    public static int MAX_LENGTH = 16;

    private TagApplicationIdentifier(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationIdentifier create(byte[] aid) {
        // A 4-byte array fails here and a 17-byte array fails on the next check; 5 and 16 bytes
        // are both accepted.
        if (aid.length < MIN_LENGTH) {
            throw new IllegalArgumentException("The AID must be at least 5 bytes long.");
        }
        if (aid.length > MAX_LENGTH) {
            throw new IllegalArgumentException("The AID must not be longer than 16 bytes.");
        }

        // The array is passed to the superclass without any check on its content.
        return new TagApplicationIdentifier(aid);
    }

    public static TagApplicationIdentifier wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return create(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Identifies the application as described in ISO/IEC 7816-5";
    }
}
