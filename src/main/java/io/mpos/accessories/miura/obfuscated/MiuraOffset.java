/*
 * Numeric TLV that carries an integer offset under a fixed tag.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraOffset extends MappedNumericTlv {

    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(14656258);


    private MiuraOffset(byte[] value) {
        super(tagBytes, value);
    }

    public static MiuraOffset create(int value) {
        // The value is always stored as the 3-byte array produced by intTo24BitArray, because
        // create is the only way to build an instance.
        return new MiuraOffset(ByteHelper.intTo24BitArray(value));
    }

    @Override
    public final String getDescription() {
        return "MIURA Offset";
    }
}
