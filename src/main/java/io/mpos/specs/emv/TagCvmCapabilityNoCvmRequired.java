/*
 * Declares tag DF8119, the one-byte CVM capability for amounts at or below the reader CVM required
 * limit, mirroring TagCvmCapabilityCvmRequired. The constructor is private and no factory is
 * defined, so outside code reaches only the constants and the description.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/*
tag: DF 81 19
 */
public class TagCvmCapabilityNoCvmRequired extends MappedBinaryTlv {

    
    public static int TAG = 0xDF8119;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public static int FIXED_LENGTH = 1;

    private TagCvmCapabilityNoCvmRequired(final byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Indicates the CVM capability of the Terminal and Reader when the transaction amount is " +
                "less than or equal to the Reader CVM Required Limit. The CVM Capability - No CVM Required is coded " +
                "according to Annex A.2 of [EMV Book 4].";
    }

}
