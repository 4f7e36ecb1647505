/*
 * Wraps the five-byte Terminal Verification Results as a binary TLV. Both entry points end in
 * create, which enforces FIXED_LENGTH, so every instance holds exactly five bytes.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag '95'  Terminal Verification Results (TVR)
 */
public class TagTerminalVerificationResults extends MappedBinaryTlv {
    
    public static int TAG = 0x95;
    public static byte[] TAG_BYTES =  ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 5;

    private TagTerminalVerificationResults(byte[] tagData) {
        super(TAG_BYTES, tagData);
    }
    
    public static TagTerminalVerificationResults create(byte[] tagData){
        // A null array throws NullPointerException here. Any length other than 5, such as a 4-byte
        // array, throws IllegalArgumentException.
        if (tagData.length != FIXED_LENGTH){
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        
        return new TagTerminalVerificationResults(tagData);
    }
    
    public static TagTerminalVerificationResults wrap(PrimitiveTlv tlv) {
        boolean thisTag = tlv.hasThisTag(TAG_BYTES);
        if (!thisTag){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        
        // Reusing create applies the same five-byte rule to parsed data once the tag check has
        // passed.
        return create(tlv.getValue());
    }
    
    public String getDescription(){
        return "Status of the different functions as seen from the terminal";
    }
}
