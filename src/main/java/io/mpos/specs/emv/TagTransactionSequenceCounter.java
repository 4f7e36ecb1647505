/*
 * Represents the 9F41 transaction sequence counter as a numeric TLV of two to four bytes. The
 * public create passes an Integer to ByteHelper.intToBCD with a digit count of 4. wrap checks the
 * tag and then goes through the private byte-array create, which enforces the length range.
 * getSequenceCounterValue reads the value back through the inherited decodeValue.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag '9F41' Transaction Sequence Counter
 */
public class TagTransactionSequenceCounter extends MappedNumericTlv {

    public static int TAG = 0x9F41;
    public static byte[] TAG_BYTES =  ByteHelper.intToStrippedByteArray(TAG);
    public static int MIN_LENGTH = 2;
    public static int MAX_LENGTH = 4;

    private TagTransactionSequenceCounter(byte[] value) {
        super(TAG_BYTES, value);
    }
    
    public static TagTransactionSequenceCounter create(Integer sequenceCounter) {
        // The Integer path does not run the MIN_LENGTH/MAX_LENGTH check; the value's size comes
        // from intToBCD.
        final int numDigits = 4;
        byte[] value = ByteHelper.intToBCD(sequenceCounter, numDigits);
        return new TagTransactionSequenceCounter(value);
    }

    private static TagTransactionSequenceCounter create(byte[] counterValue) {
        // Parsed values of 2 to 4 bytes pass, so a 1-byte or a 5-byte value throws.
        if (counterValue.length < MIN_LENGTH) {
            throw new IllegalArgumentException("The counterValue must be at least 2 bytes long.");
        }
        
        if (counterValue.length > MAX_LENGTH) {
            throw new IllegalArgumentException("The counterValue must not be longer than 4 bytes.");
        }
        
        return new TagTransactionSequenceCounter(counterValue);
    }

    public static TagTransactionSequenceCounter wrap(PrimitiveTlv tlv) {
        boolean thisTag = tlv.hasThisTag(TAG_BYTES);
        if (!thisTag){
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        
        return TagTransactionSequenceCounter.create(tlv.getValue());
    }
    
    public  String getDescription(){
        return "Counter maintained by the terminal that is incremented by one for each transaction";
    }
    
    /**
     * Returns a long and leaves the decoding rules to MappedNumericTlv.decodeValue.
     */
    public long getSequenceCounterValue() {
        return decodeValue();
    }
}
