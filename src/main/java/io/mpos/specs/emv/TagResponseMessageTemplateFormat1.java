/*
 * Represents tag 0x80 as a variable-length TLV holding raw response bytes. create builds it from
 * any byte array, and wrap converts a parsed primitive TLV after confirming its tag. wrap
 * delegates to create, so both paths build the object the same way.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedVariableTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag '80' Response Message Template Format 1
 * Contains the data objects (without tags and lengths) returned by the ICC in response to a command
 */
public class TagResponseMessageTemplateFormat1 extends MappedVariableTlv {
    
    public static int TAG = 0x80;
    public static byte[] TAG_BYTES =  ByteHelper.intToStrippedByteArray(TAG);

    private TagResponseMessageTemplateFormat1(byte[] tagData) {
        super(TAG_BYTES, tagData);
    }
    
    /**
     * There is no length or content check, so any array, including an empty one, is accepted as
     * the value.
     */
    public static TagResponseMessageTemplateFormat1 create(byte[] tagData){
        return new TagResponseMessageTemplateFormat1(tagData);
    }
    
    public static TagResponseMessageTemplateFormat1 wrap(PrimitiveTlv tlv) {
        boolean thisTag = tlv.hasThisTag(TAG_BYTES);
        if (!thisTag){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        
        return create(tlv.getValue());
    }
    
    public  String getDescription(){
        return "Contains the data objects (without tags and lengths) returned by the ICC in response to a command";
    }
}
