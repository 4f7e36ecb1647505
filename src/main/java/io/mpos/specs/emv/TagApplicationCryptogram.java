/*
 * Wraps a parsed application cryptogram TLV whose value must be exactly eight bytes. There is no
 * create method, so instances arise only through wrap. wrap checks the tag first and the length
 * second, and throws IllegalArgumentException on either mismatch.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagApplicationCryptogram extends MappedNumericTlv {

    public static final int TAG = 0x9F26;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static final int FIXED_LENGTH = 8;

    private TagApplicationCryptogram(byte[] bytes) {
        super(TAG_BYTES, bytes);
    }

    public static TagApplicationCryptogram wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }

        if (tlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }

        // The value goes to the superclass as received, and its content is not checked here.
        return new TagApplicationCryptogram(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "The result of a cryptogram generation";
    }


}
