/*
 * Binary TLV that only ever carries the single byte 0x01 under a fixed tag.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraTrmState extends MappedBinaryTlv {

    private static int tagNumber = 14656003;
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tagNumber);
    private static byte[] activeValue = new byte[]{0x01};

    private MiuraTrmState(byte[] bytes) {
        super(tagBytes, bytes);
    }

    /**
     * Every call passes the same static activeValue array to the constructor.
     */
    public static MiuraTrmState create() {
        return new MiuraTrmState(activeValue);
    }

    @Override
    public final String getDescription() {
        return "MIURA TRM State";
    }
}
