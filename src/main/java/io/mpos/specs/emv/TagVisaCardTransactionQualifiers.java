/*
 * Holds tag 9F6C as a two-byte binary TLV and tests one flag in its second byte. Both wrap and
 * create go through the length check, so getValue()[1] is always in range.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag '9F6C' Visa Card Transaction Qualifiers
 */
public class TagVisaCardTransactionQualifiers extends MappedBinaryTlv {

    public static int TAG = 0x9F6C;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static int LENGTH = 2;
    
    public static final byte CTQ_2ND_BYTE_ODCVM_FLAG = (byte) 0x80;

    private TagVisaCardTransactionQualifiers(byte[] value) {
        super(TAG_BYTES, value);
    }
    
    public static TagVisaCardTransactionQualifiers create(byte[] ttq) {
        if (ttq.length != LENGTH) {
            throw new IllegalArgumentException("The qualifiers must be exactly 2 bytes long.");
        }
        return new TagVisaCardTransactionQualifiers(ttq);
    }
    
    public static TagVisaCardTransactionQualifiers wrap(PrimitiveTlv tlv) {
        boolean thisTag = tlv.hasThisTag(TAG_BYTES);
        if (!thisTag){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return TagVisaCardTransactionQualifiers.create(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Visa Card Transaction Qualifiers (TTQ) tag";
    }

    /**
     * The byte is widened to int with sign extension, and ~mask is 0xFFFFFF80, so only the top bit
     * survives. A second byte of 0xC5 becomes 0xFFFFFFC5 and masks to 0xFFFFFF80. That equals the
     * flag widened the same way (-128), so the result is true. A byte of 0x45 masks to 0, so the
     * result is false.
     */
    public boolean indicatesOdcvm(){
        byte value = getValue()[1];
        byte mask = (byte) 0x7F;
        
        return (value & (~mask)) == CTQ_2ND_BYTE_ODCVM_FLAG;
    }
}
