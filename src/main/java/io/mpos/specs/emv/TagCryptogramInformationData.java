/*
 * Wraps the one-byte cryptogram information data (tag 9F27) as a numeric TLV. Instances come only
 * from wrap, since the constructor is private and no create exists. wrap checks the tag, then
 * checks that the value is exactly FIXED_LENGTH bytes, before building the object.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/*
Tag 9F27
 */
public class TagCryptogramInformationData extends MappedNumericTlv {


    public static final int TAG = 0x9f27;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public static final int FIXED_LENGTH = 1;

    private TagCryptogramInformationData(final byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagCryptogramInformationData wrap(final PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // A value of zero or two bytes is rejected here, after the tag has already matched.
        if (primitiveTlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        return new TagCryptogramInformationData(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "The result of a cryptogram generation";
    }

}
