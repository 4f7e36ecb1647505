/*
 * Holds the eight-byte Discover contactless card verification results (tag 9F53) as a binary TLV
 * and derives a no-CVM indication from it. create enforces the length, and wrap checks the tag
 * before delegating, so the third byte read by indicatesNoCvm always exists.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/*
tag: 9F53
 */

 
public class TagDiscoverContactlessCardVerificationResults extends MappedBinaryTlv {
    
    
    public static final byte CCVR_3RD_BYTE_INVERSE_NOCVM_FLAG = (byte) 0x80;

    public static int TAG = 0x9f53;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public static int LENGTH = 8;

    private TagDiscoverContactlessCardVerificationResults(final byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagDiscoverContactlessCardVerificationResults create(final byte[] value) {
        if (value.length != LENGTH) {
            throw new IllegalArgumentException("The results must be exactly " + LENGTH + " bytes long.");
        }
        return new TagDiscoverContactlessCardVerificationResults(value);
    }

    public static TagDiscoverContactlessCardVerificationResults wrap(final PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return TagDiscoverContactlessCardVerificationResults.create(primitiveTlv.getValue());
    }
    
    // The flag is inverse: no CVM is indicated when the high bit of the third byte is not set
    public boolean indicatesNoCvm() {
        // Both sides are compared as ints: the byte is sign-extended, ~0x7f is 0xFFFFFF80, and the
        // (byte) 0x80 flag widens to -128. A third byte of 0x85 becomes 0xFFFFFF85, masks to -128,
        // equals the flag and returns false; 0x05 masks to 0, differs, and returns true.
        if ((this.getValue()[2] & ~0x7f) != CCVR_3RD_BYTE_INVERSE_NOCVM_FLAG) return true;
        return false;
    }
    
    @Override
    public String getDescription() {
        return "Discover Contactless Card Verification Results tag";
    }

}
