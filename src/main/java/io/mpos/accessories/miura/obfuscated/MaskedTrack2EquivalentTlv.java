/*
 * Wraps a binary TLV value under a fixed tag. It is built either by parse, which checks the tag,
 * or by ofBytes, which wraps raw bytes with no checks.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MaskedTrack2EquivalentTlv extends MappedBinaryTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFAE57);
    public static final byte[] TAG = tag;

    private MaskedTrack2EquivalentTlv(byte[] value) {
        super(tag, value);
    }

    public static MaskedTrack2EquivalentTlv parse(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        return new MaskedTrack2EquivalentTlv(primitiveTlv.getValue());
    }

    /**
     * Returns the wrapper typed only as PrimitiveTlv; no tag or length check is made on the given
     * bytes.
     */
    public static PrimitiveTlv ofBytes(byte[] bytes){
        return new MaskedTrack2EquivalentTlv(bytes);
    }

    @Override
    public final String getDescription() {
        return "MIURA Masked Track2 Equivalent";
    }
}
