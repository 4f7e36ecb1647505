/*
 * Holds the 9B transaction status information as a two-byte binary TLV. The private constructor is
 * reached only through create, which rejects any other length, so every instance has exactly two
 * bytes. wrap adds a tag check first.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag '9B' Transaction Status Information 
 */
public class TagTransactionStatusInformation extends MappedBinaryTlv {
    
    public static int TAG = 0x9B;
    public static byte[] TAG_BYTES =  ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 2;

    private TagTransactionStatusInformation(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagTransactionStatusInformation create(byte[] value){
        if (value.length != FIXED_LENGTH){
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        return new TagTransactionStatusInformation(value);
    }
    
    public static TagTransactionStatusInformation wrap(PrimitiveTlv tlv) {
        boolean thisTag = tlv.hasThisTag(TAG_BYTES);
        if (!thisTag){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        
        // create checks the same length again, so a parsed value of the wrong size is rejected
        // here before create is reached.
        if (tlv.getValue().length != FIXED_LENGTH){
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        return create(tlv.getValue());
    }

    public  String getDescription(){
        return "Indicates the functions performed in a transaction";
    }
}
