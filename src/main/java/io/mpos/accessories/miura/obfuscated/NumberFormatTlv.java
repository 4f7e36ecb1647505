/*
 * Builds an outgoing two-byte numeric TLV under a private fixed tag. The only factory, of, places
 * its two arguments in order as the value.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class NumberFormatTlv extends MappedNumericTlv {

    private static byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFA207);

    private NumberFormatTlv(byte[] value) {
        super(tag, value);
    }

    public static NumberFormatTlv of(byte firstByteOfValue, byte secondByteOfValue) {

        byte[] value = new byte[]{firstByteOfValue, secondByteOfValue};
        return new NumberFormatTlv(value);
    }

    @Override
    public final String getDescription() {
        return "MIURA Number Format";
    }
}
