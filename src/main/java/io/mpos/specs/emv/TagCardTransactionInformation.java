/*
 * Holds the four-byte card transaction information (tag 9F63) as a binary TLV and reads one flag
 * from it. create enforces the exact length, and wrap checks the tag before delegating to create.
 * So every instance has four value bytes, and the flag read can index byte 1 without a bounds
 * failure.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/*
tag: 9F63
 */
public class TagCardTransactionInformation extends MappedBinaryTlv {
    
    
    public static int TAG = 0x9f63;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public static int LENGTH = 4;

    private TagCardTransactionInformation(final byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagCardTransactionInformation create(final byte[] value) {
        if (value.length != LENGTH) {
            throw new IllegalArgumentException("The card transaction information must be exactly "+ LENGTH + " bytes long.");
        }
        return new TagCardTransactionInformation(value);
    }

    public static TagCardTransactionInformation wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tlv object must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return TagCardTransactionInformation.create(tlv.getValue());
    }

    /**
     * Tests the lowest bit of the second value byte; for example 0x03 gives 0x03 & 0x1 = 1 and
     * returns true, while 0x02 gives 0 and returns false.
     */
    public boolean isContactlessPerTransactionLimitExceeded() {
        if ((this.value[1] & 0x1) == 1) return true;
        return false;
    }

    @Override
    public String getDescription() {
        return "Card Transaction Information";
    }

}
