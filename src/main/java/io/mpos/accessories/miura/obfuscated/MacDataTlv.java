/*
 * Wraps a binary TLV value under a fixed tag. parse is the only way to build one, and it accepts a
 * value of any length once the tag matches.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MacDataTlv extends MappedBinaryTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFAE06);
    public static final byte[] TAG = tag;

    private MacDataTlv(byte[] value) {
        super(tag, value);
    }

    public static MacDataTlv parse(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(tag)) {
            // The message shows the tag in the short hex form rather than the full toHexString
            // form.
            throw new IllegalArgumentException("Missing tag=" + ByteHelper.toHexShortString(tag));
        }
        return new MacDataTlv(primitiveTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "MAC Data";
    }
}
