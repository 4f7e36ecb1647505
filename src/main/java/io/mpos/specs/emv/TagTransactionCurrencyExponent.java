/*
 * Holds the 5F36 currency exponent as a one-byte numeric TLV, with separate limits for characters
 * and bytes. create validates the digit count and then encodes the string to one byte. wrap
 * validates the tag and byte count on parsed data and keeps the bytes as given.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag '5F36' Transaction Currency Exponent
 */
public class TagTransactionCurrencyExponent extends MappedNumericTlv {
    
    public static int TAG = 0x5F36;
    public static byte[] TAG_BYTES =  ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH_BYTES = 1;
    public static int FIXED_LENGTH_DIGITS = 1;

    private TagTransactionCurrencyExponent(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagTransactionCurrencyExponent create(String currencyExponent){
        // Digits are checked here because encodeValueFixedLength receives only the byte count. For
        // example, "2" passes and "12" throws; an empty string also passes this check.
        if (currencyExponent.length() > FIXED_LENGTH_DIGITS){
            throw new IllegalArgumentException("Only one digit allowed in currencyExponent");
        }
        byte[] bytes = MappedNumericTlv.encodeValueFixedLength(currencyExponent, FIXED_LENGTH_BYTES);
        return new TagTransactionCurrencyExponent(bytes);
    }

    public static TagTransactionCurrencyExponent wrap(PrimitiveTlv tlv) {
        boolean thisTag = tlv.hasThisTag(TAG_BYTES);
        if (!thisTag){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        
        // Parsed values skip the digit check; they only have to be exactly one byte.
        if (tlv.getValue().length != FIXED_LENGTH_BYTES){
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH_BYTES);
        }
        
        return new TagTransactionCurrencyExponent(tlv.getValue());
    }
    
    public String getDescription(){
        return "Indicates the implied position of the decimal point from the right of the transaction amount represented according to ISO 4217";
    }
}
