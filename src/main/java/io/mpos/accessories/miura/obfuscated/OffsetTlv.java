/*
 * Builds an outgoing numeric TLV under a private fixed tag, whose value is an integer offset
 * packed by intTo24BitArray.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class OffsetTlv extends MappedNumericTlv {

    private static byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFA301);

    private OffsetTlv(byte[] value) {
        super(tag, value);
    }

    @Override
    public final String getDescription() {
        return "MIURA Offset";
    }

    public static OffsetTlv of(int offset) {
        byte[] value = ByteHelper.intTo24BitArray(offset);
        return new OffsetTlv(value);
    }
}
