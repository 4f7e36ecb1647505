/*
 * Represents issuer authentication data (tag 91) as a binary TLV of at most sixteen bytes. create
 * applies the upper bound, and wrap checks the tag before delegating to create, so both paths
 * reject a 17-byte value.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/*
tag: 91
 */
public class TagIssuerAuthenticationData extends MappedBinaryTlv {

    
    public static int TAG = 0x91;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public static int MIN_LENGTH = 8;
    public static int MAX_LENGTH = 16;

    private TagIssuerAuthenticationData(final byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Accepts lengths 0 through 16; a 16-byte value passes and a 17-byte value throws.
     */
    public static TagIssuerAuthenticationData create(final byte[] value) {
        if (value.length > MAX_LENGTH) {
            throw new IllegalArgumentException("The authData must not be longer than " + MAX_LENGTH + " bytes.");
        }
        return new TagIssuerAuthenticationData(value);
    }

    public static TagIssuerAuthenticationData wrap(final PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return TagIssuerAuthenticationData.create(primitiveTlv.getValue());
    }
    
    @Override
    public String getDescription() {
        return "Data sent to the ICC for online issuer authentication";
    }

}
