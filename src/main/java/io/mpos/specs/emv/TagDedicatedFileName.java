/*
 * Represents the dedicated file name (tag 84) as a binary TLV with no length rules. create accepts
 * any byte array as given, and wrap only checks that the primitive TLV carries tag 84 before
 * passing its value to create.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/*
tag: 84
 */
public class TagDedicatedFileName extends MappedBinaryTlv {

    
    public static int TAG = 0x84;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    private TagDedicatedFileName(final byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagDedicatedFileName create(final byte[] value) {
        return new TagDedicatedFileName(value);
    }

    /**
     * A mismatched tag throws IllegalArgumentException with the expected tag shown in hex.
     */
    public static TagDedicatedFileName wrap(final PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return TagDedicatedFileName.create(primitiveTlv.getValue());
    }
    
    @Override
    public String getDescription() {
        return "Identifies the name of the DF as described in ISO/IEC 7816-4";
    }

}
