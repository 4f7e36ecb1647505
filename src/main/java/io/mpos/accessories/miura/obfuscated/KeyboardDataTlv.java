/*
 * Wraps a one-byte TLV value under a fixed tag. It is created only through parse, which checks the
 * incoming primitive's tag and rejects any value that is not exactly one byte long.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class KeyboardDataTlv extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFA205);
    /**
     * Refers to the same array as tag, so both names point to one object.
     */
    public static final byte[] TAG = tag;

    private KeyboardDataTlv(byte[] value) {
        super(tag, value);
    }

    public static KeyboardDataTlv parse(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
        if (!(primitiveTlv.getValue().length == 1)) {
            throw new IllegalArgumentException("The value must have a length of: 1");
        }

        return new KeyboardDataTlv(primitiveTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "MIURA Keyboard Data";
    }
}
