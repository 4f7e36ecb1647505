/*
 * Represents tag 9A, a YYMMDD transaction date, as a three-byte numeric TLV. A Date is formatted
 * to a yyMMdd string and passed to the string factory, which converts it with
 * EnDecodeHelper.toHex. wrap accepts only three-byte parsed values. The getters each read one
 * byte, year first, and decode it as BCD.
 */
package io.mpos.specs.emv;

import io.mpos.shared.helper.TimeHelper;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.Date;

/**
 * Tag '9A' Transaction Date 
 * YYMMDD
 */
public class TagTransactionDate extends MappedNumericTlv {
    
    public static int TAG = 0x9A;
    public static byte[] TAG_BYTES =  ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 3;

    private TagTransactionDate(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagTransactionDate create(String dateString){
        // Only the character count is checked, not whether the characters are digits. A null
        // string throws NullPointerException.
        if (dateString.length() != 6){
            throw new IllegalArgumentException("The date string must have a length of 6");
        }
        return new TagTransactionDate(EnDecodeHelper.toHex(dateString));
    }
    
    public static TagTransactionDate create(Date date){
        String timeString = TimeHelper.createDateTimeFormat("yyMMdd").format(date);
        return create(timeString);
    }
    
    public static TagTransactionDate wrap(PrimitiveTlv tlv) {
        boolean thisTag = tlv.hasThisTag(TAG_BYTES);
        if (!thisTag){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        // The getters index value[0] to value[2], so this check keeps them in range for wrapped
        // data.
        if (tlv.getValue().length != FIXED_LENGTH){
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        return new TagTransactionDate(tlv.getValue());
    }
    
    /**
     * Decodes the third byte on its own, which holds the DD pair of the YYMMDD layout.
     */
    public int getDD(){
        return (int) EnDecodeHelper.decodeBCD(new byte[]{value[2]});
    }
    
    public String getDescription(){
        return "Local date that the transaction was authorised";
    }
    
    public int getMM(){
        return (int) EnDecodeHelper.decodeBCD(new byte[]{value[1]});
    }
    
    public int getYY(){
        return (int) EnDecodeHelper.decodeBCD(new byte[]{value[0]});
    }
}
