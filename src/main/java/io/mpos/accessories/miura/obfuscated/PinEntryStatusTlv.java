/*
 * Wraps a one-byte numeric TLV under a fixed tag. It is reachable only through parse, which
 * rejects a different tag and any value length other than one.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class PinEntryStatusTlv extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFA102);
    public static final byte[] TAG = tag;

    private PinEntryStatusTlv(byte[] value) {
        super(tag, value);
    }

    public static PinEntryStatusTlv parse(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        // Applies the same one-byte rule as PinDigitStatusTlv; the value byte itself is not
        // range-checked.
        if (!(primitiveTlv.getValue().length == 1)) {
            throw new IllegalArgumentException("The value must have a length of=" + 1);
        }

        return new PinEntryStatusTlv(primitiveTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "MIURA PIN Entry Status";
    }
}
