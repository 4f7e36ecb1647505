/*
 * Represents the one-byte MPI decision tag C2. An instance is built from a boolean when sending,
 * or by wrap from a received TLV, and getDecision reads it back as a boolean.
 */
package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * MPI tag 'C2' Decision: one byte, 01 when the terminal continues the transaction (for example
 * the online authorisation succeeded), 00 when it does not.
 */
public class TagMpiVipaDecision extends MappedBinaryTlv {

    public static final int TAG = 0xC2;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);

    public TagMpiVipaDecision(boolean decision) {
        super(TAG_BYTES, new byte[]{(byte) (decision ? 0x01 : 0x00)});
    }

    private TagMpiVipaDecision(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * Only the tag is checked here; a value of any length is accepted, which is why getDecision
     * guards against a null or empty value.
     */
    public static TagMpiVipaDecision wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        return new TagMpiVipaDecision(tlv.getValue());
    }

    public boolean getDecision() {
        // Any non-zero first byte counts as true, e.g. 02 gives true; a null or empty value gives
        // false.
        return getValue() != null && getValue().length > 0 && getValue()[0] != 0;
    }

    @Override
    public String getDescription() {
        return "MPI decision of the terminal";
    }
}
