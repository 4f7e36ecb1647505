/*
 * Declares tag DF8118, the one-byte CVM capability for amounts above the reader CVM required
 * limit, as a binary TLV. Its constructor is private and the class defines no factory, so outside
 * code reaches only its constants and description.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/*
tag: 0xDF8118
 */
public class TagCvmCapabilityCvmRequired extends MappedBinaryTlv {


    public static int TAG = 0xDF8118;
    public static byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public static int FIXED_LENGTH = 1;

    private TagCvmCapabilityCvmRequired(final byte[] value) {
        super(TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Indicates the CVM capability of the Terminal and Reader when the transaction amount is " +
                "greater than the Reader CVM Required Limit. The CVM Capability - CVM Required is coded according " +
                "to Annex A.2 of [EMV Book 4].";
    }

}
