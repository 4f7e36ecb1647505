/*
 * Represents the authorisation response code (tag 0x8A) as an alphanumeric TLV value. Callers get
 * an instance in one of two ways: from raw bytes through create, or from an already parsed
 * primitive TLV through wrap, which first checks that the tag matches TAG_BYTES.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;

/*
tag: 138 (response code)
 */
public class TagAuthorisationResponseCode extends MappedAlphanumericTlv {

    
    public static int TAG = 0x8a;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public static int FIXED_LENGTH = 2;

    private TagAuthorisationResponseCode(final byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagAuthorisationResponseCode create(final byte[] value) {
        return new TagAuthorisationResponseCode(value);
    }

    /**
     * Throws IllegalArgumentException, naming the expected tag in hex, when the TLV carries
     * another tag; otherwise hands its value bytes to create.
     */
    public static TagAuthorisationResponseCode wrap(final PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return TagAuthorisationResponseCode.create(primitiveTlv.getValue());
    }
    
    @Override
    public String getDescription() {
        return "Code that defines the disposition of a message";
    }

}
