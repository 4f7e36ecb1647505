package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/**
 * Tag '9F1C' Terminal Identification
 */
public class TagTerminalIdentification extends MappedAlphanumericTlv {

    public static int TAG = 0x9F1C;
    public static byte[] TAG_BYTES =  ByteHelper.intToStrippedByteArray(TAG);

    private TagTerminalIdentification(byte[] value) {
        super(TAG_BYTES, value);
    }
    
    /**
     * If the given terminalId is longer than 8, only its last 8 characters are kept;
     * if it is shorter, it is padded with leading zeros.
     * If it is null, it will be replaced with "00000000".
     */
    public static TagTerminalIdentification create(String terminalId) {
        byte[] value;
        if (terminalId != null) {
            if (terminalId.length() > 8) {
                terminalId = terminalId.substring(terminalId.length() - 8);
            } else if (terminalId.length() < 8) {
                String prefix = "00000000";
                // The substring start reduces to terminalId.length(), so exactly 8 - length zeros
                // are taken from the prefix.
                terminalId = prefix.substring(8 - (8 - terminalId.length())) + terminalId;
            }
            value = EnDecodeHelper.toAscii(terminalId);
        } else {
            String terminalIdNull = "00000000";
            value = EnDecodeHelper.toAscii(terminalIdNull);
        }

        return new TagTerminalIdentification(value);
    }


    /**
     * Unlike create, wrap keeps the received value as is, so it may be longer or shorter than 8
     * bytes.
     */
    public static TagTerminalIdentification wrap(PrimitiveTlv tlv) {
        boolean thisTag = tlv.hasThisTag(TAG_BYTES);
        if (!thisTag){
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG_BYTES));
        }
        
        return new TagTerminalIdentification(tlv.getValue());
    }

    public String getDescription(){
        return "Designates the unique location of a terminal at a merchant";
    }

}
