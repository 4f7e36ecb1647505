/*
 * Maps the Preferred Application Name tag onto an ISO Latin-1 alphanumeric TLV. Instances are
 * built by wrap, or by subclasses and same-package code through the protected constructor, from a
 * parsed primitive TLV's value bytes.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphaNumericISOLatin1Tlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag '9F12' Preferred Application Label
 */
public class TagPreferredApplicationNameISOLatin1 extends MappedAlphaNumericISOLatin1Tlv {
    
    public static int TAG = 0x9F12;
    public static byte[] TAG_BYTES =  ByteHelper.intToStrippedByteArray(TAG);
    
    protected TagPreferredApplicationNameISOLatin1(byte[] value) {
        super(TAG_BYTES, value);
    }
    
    public static TagPreferredApplicationNameISOLatin1 wrap(PrimitiveTlv tlv) {
        // Rejects any TLV whose tag does not match TAG_BYTES. The value bytes are then taken as
        // they are, with no length or character check here.
        boolean thisTag = tlv.hasThisTag(TAG_BYTES);
        if (!thisTag){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        
        return new TagPreferredApplicationNameISOLatin1(tlv.getValue());
    }

    public String getDescription(){
        return "Preferred application label";
    }

}
