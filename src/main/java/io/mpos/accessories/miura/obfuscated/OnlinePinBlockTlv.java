/*
 * Wraps a binary TLV value under a fixed tag. parse accepts any value length once the tag matches;
 * otherwise it throws with the tag in short hex form.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class OnlinePinBlockTlv extends MappedBinaryTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFAE04);
    public static final byte[] TAG = tag;

    private OnlinePinBlockTlv(byte[] value) {
        super(tag, value);
    }

    public static OnlinePinBlockTlv parse(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("Missing tag=" + ByteHelper.toHexShortString(tag));
        }
        return new OnlinePinBlockTlv(primitiveTlv.getValue());
    }

    @Override
    public final String getDescription() {
        // Shared with OnlinePinBlockSecondTlv; only the tag distinguishes them.
        return "Online PIN Block";
    }
}
