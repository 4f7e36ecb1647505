/*
 * Holds the 5F2A currency code as a two-byte numeric TLV. create encodes a string through
 * MappedNumericTlv.encodeValueFixedLength. wrap instead takes already-encoded bytes from a parsed
 * TLV, checking the tag and then the length before keeping them.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag '5F2A' Transaction Currency Code
 */
public class TagTransactionCurrencyCode extends MappedNumericTlv {
    
    public static int TAG = 0x5F2A;
    public static byte[] TAG_BYTES =  ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 2;

    private TagTransactionCurrencyCode(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagTransactionCurrencyCode create(String currencyCode){
        // The string is not checked here; sizing it to FIXED_LENGTH is left to
        // encodeValueFixedLength.
        byte[] bytes = MappedNumericTlv.encodeValueFixedLength(currencyCode, FIXED_LENGTH);
        return new TagTransactionCurrencyCode(bytes);
    }

    public static TagTransactionCurrencyCode wrap(PrimitiveTlv tlv) {
        boolean thisTag = tlv.hasThisTag(TAG_BYTES);
        if (!thisTag){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        
        // Parsed values bypass create, so this is where the two-byte length is enforced.
        if (tlv.getValue().length != FIXED_LENGTH){
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        
        return new TagTransactionCurrencyCode(tlv.getValue());
    }
    
    public String getDescription(){
        return "Indicates the currency code of the transaction according to ISO 4217";
    }
}
