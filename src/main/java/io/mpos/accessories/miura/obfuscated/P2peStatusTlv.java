/*
 * Wraps a one-byte numeric TLV under a fixed tag. parse demands the matching tag and exactly one
 * value byte, and getStatus then returns that byte.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class P2peStatusTlv extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFAE01);

    private P2peStatusTlv(byte[] value) {
        super(tag, value);
    }

    public static P2peStatusTlv parse(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        if (!(primitiveTlv.getValue().length == 1)) {
            throw new IllegalArgumentException("The value must have a length of=" + 1);
        }

        return new P2peStatusTlv(primitiveTlv.getValue());
    }

    /**
     * Index 0 always exists, because parse, the only route to an instance, rejects any value that
     * is not one byte long.
     */
    public final byte getStatus() {
        return value[0];
    }

    @Override
    public final String getDescription() {
        return "MIURA P2PE Status";
    }
}
