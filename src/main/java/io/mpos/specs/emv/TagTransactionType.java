/*
 * Holds tag 9C, the transaction type, as a one-byte numeric TLV limited to two digits. create
 * checks the digit count and encodes through encodeValueFixedLength, while wrap checks the tag and
 * byte length on parsed data. isPurchase and isRefund turn the value bytes back into a string with
 * EnDecodeHelper.fromHex and compare it with the TYPE_ constants.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/**
 * Tag '9C' Transaction Type  
 */
public class TagTransactionType extends MappedNumericTlv {
    
    public static int TAG = 0x9C;
    public static byte[] TAG_BYTES =  ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH_BYTES = 1;
    public static int FIXED_LENGTH_DIGITS = 2;
    public static final String TYPE_PURCHASE = "00";
    public static final String TYPE_REFUND = "20";

    private TagTransactionType(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagTransactionType create(String transactionType){
        // Strings of up to two characters pass, so "00" and "20" fit while "200" throws. Shorter
        // strings are left to encodeValueFixedLength to size.
        if (transactionType.length() > FIXED_LENGTH_DIGITS){
            throw new IllegalArgumentException("Only two digits allowed in transactionType");
        }
        byte[] bytes = MappedNumericTlv.encodeValueFixedLength(transactionType, FIXED_LENGTH_BYTES);
        return new TagTransactionType(bytes);
    }
    
    public static TagTransactionType wrap(PrimitiveTlv tlv) {
        boolean thisTag = tlv.hasThisTag(TAG_BYTES);
        if (!thisTag){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        
        if (tlv.getValue().length != FIXED_LENGTH_BYTES){
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH_BYTES);
        }
        
        return new TagTransactionType(tlv.getValue());
    }
    
    public String getDescription(){
        return "Indicates the type of financial transaction, represented by the first two digits of the ISO 8583:1987 Processing Code. The actual values to be used for the Transaction Type data element are defined by the relevant payment system";
    }

    public boolean isRefund() {
        // The comparison is on whole strings, so any other type code makes both isRefund and
        // isPurchase return false.
        return EnDecodeHelper.fromHex(getValue()).equals(TYPE_REFUND);
    }

    public boolean isPurchase() {
        return EnDecodeHelper.fromHex(getValue()).equals(TYPE_PURCHASE);
    }
}
