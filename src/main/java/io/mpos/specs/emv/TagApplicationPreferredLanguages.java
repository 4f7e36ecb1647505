/*
 * Alphanumeric TLV for the list of preferred languages, with no length limit set in this class.
 * wrap checks only the tag and passes the value to create, and create accepts any array length.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class TagApplicationPreferredLanguages extends MappedAlphanumericTlv {

    public static int TAG = 0x5F2D;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagApplicationPreferredLanguages(byte[] bytes) {
        super(TAG_BYTES, bytes);
    }

    public static TagApplicationPreferredLanguages create(byte[] value) {
        return new TagApplicationPreferredLanguages(value);
    }

    public static TagApplicationPreferredLanguages wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        }

        // Only the tag is checked before the value is reused; neither method here checks the
        // length or the characters.
        return create(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Indicates application preferred languages list in combined string of 2 letter language codes aligned with ISO 639";
    }


}
