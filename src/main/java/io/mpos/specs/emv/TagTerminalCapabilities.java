/*
 * Produces the 9F33 terminal capabilities TLV with one preset value. No other factory or wrap
 * exists, so the class cannot be built from parsed data.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag '9F33' Terminal Capabilities
 */
public class TagTerminalCapabilities extends MappedBinaryTlv {

    public static int TAG = 0x9F33;
    public static byte[] TAG_BYTES =  ByteHelper.intToStrippedByteArray(TAG);
    public static int FIXED_LENGTH = 3;

    private TagTerminalCapabilities(byte[] value) {
        super(TAG_BYTES, value);
    }
    
    public static TagTerminalCapabilities createForOfflineTransaction() {
        // These three bytes come from a fixed hex string and match FIXED_LENGTH; the constructor
        // itself does not check the length.
        byte[] value = ByteHelper.fromHexString("60B8C8");
        return new TagTerminalCapabilities(value);
    }
    
    public String getDescription(){
        return "Terminal capabilities. Indicates the card data input, CVM, and security capabilities of the terminal";
    }
}
