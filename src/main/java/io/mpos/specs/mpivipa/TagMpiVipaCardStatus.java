package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * MPI tag '48' Card Status: two bytes. Byte 0: bit 0x01 card inserted in the chip slot, bit 0x02
 * card swiped. Byte 1: bit 0x01 card detected (contactless).
 */
public class TagMpiVipaCardStatus extends MappedBinaryTlv {

    public static final int TAG = 0x48;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(TAG);
    public static final int FIXED_LENGTH = 2;

    private TagMpiVipaCardStatus(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * create takes the value as given, without the tag and length checks that wrap applies.
     */
    public static TagMpiVipaCardStatus create(byte[] value) {
        return new TagMpiVipaCardStatus(value);
    }

    /**
     * After both checks, the value always has exactly two bytes for the bit tests described above.
     */
    public static TagMpiVipaCardStatus wrap(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG_BYTES));
        }
        if (tlv.getValue().length != FIXED_LENGTH) {
            throw new IllegalArgumentException("The value must have a length of: " + FIXED_LENGTH);
        }
        return new TagMpiVipaCardStatus(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MPI card status";
    }
}
