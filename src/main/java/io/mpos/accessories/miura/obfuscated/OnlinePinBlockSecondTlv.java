/*
 * Wraps a binary TLV value under a fixed tag. parse checks only the tag, throwing with the tag's
 * short hex form when it differs, and keeps the value without a length check.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class OnlinePinBlockSecondTlv extends MappedBinaryTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFAE05);
    public static final byte[] TAG = tag;

    private OnlinePinBlockSecondTlv(byte[] value) {
        super(tag, value);
    }

    public static OnlinePinBlockSecondTlv parse(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("Missing tag=" + ByteHelper.toHexShortString(tag));
        }
        return new OnlinePinBlockSecondTlv(primitiveTlv.getValue());
    }

    @Override
    public final String getDescription() {
        // Uses the same description text as OnlinePinBlockTlv, so the two are told apart by tag
        // rather than by description.
        return "Online PIN Block";
    }
}
