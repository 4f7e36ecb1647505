/*
 * Represents tag 9F21, an HHMMSS transaction time, as a three-byte numeric TLV. A Date is
 * formatted with the HHmmss pattern into a string for the string factory, which converts it with
 * EnDecodeHelper.toHex. wrap keeps parsed three-byte values as given. The getters each decode one
 * byte as BCD: hours, then minutes, then seconds.
 */
package io.mpos.specs.emv;

import io.mpos.shared.helper.TimeHelper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.Date;

/**
 * Tag '9F21' Transaction Time  
 * HHMMSS
 */
public class TagTransactionTime extends MappedNumericTlv {
    
    public static int TAG = 0x9F21;
    public static byte[] TAG_BYTES =  ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 3;

    private TagTransactionTime(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagTransactionTime create(String timeString){
        // Only the length is checked, and the characters are not checked for digits. A null string
        // throws NullPointerException.
        if (timeString.length() != 6){
            throw new IllegalArgumentException("The time string must have a length of 6");
        }
        
        return new TagTransactionTime(EnDecodeHelper.toHex(timeString));
    }

    public static TagTransactionTime create(Date date){
        String timeString = TimeHelper.createDateTimeFormat("HHmmss").format(date);
        return create(timeString);
    }
    
    public static TagTransactionTime wrap(PrimitiveTlv tlv) {
        boolean thisTag = tlv.hasThisTag(TAG_BYTES);
        if (!thisTag){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // Fixing the length at three keeps value[0] to value[2] valid for the getters on wrapped
        // data.
        if (tlv.getValue().length != FIXED_LENGTH){
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        return new TagTransactionTime(tlv.getValue());
    }
    
    
    public String getDescription(){
        return "Local time that the transaction was authorised";
    }
    
    public int getHH(){
        return (int) EnDecodeHelper.decodeBCD(new byte[]{value[0]});
    }
    
    /**
     * Reads the middle byte. getMM here means minutes, unlike getMM in TagTransactionDate, which
     * means month.
     */
    public int getMM(){
        return (int) EnDecodeHelper.decodeBCD(new byte[]{value[1]});
    }
    
    public int getSS(){
        return (int) EnDecodeHelper.decodeBCD(new byte[]{value[2]});
    }
}
