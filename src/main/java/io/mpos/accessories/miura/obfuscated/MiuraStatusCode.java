/*
 * Numeric TLV under tag 0xc3 whose value is exactly one byte.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraStatusCode extends MappedNumericTlv {

    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(0xc3);
    /**
     * TAG refers to the same array as tagBytes, so both names give the one tag.
     */
    public static final byte[] TAG = tagBytes;

    private MiuraStatusCode(byte[] bytes) {
        super(tagBytes, bytes);
    }

    /**
     * Checks the tag first and then the value length. Either failure throws
     * IllegalArgumentException, so a value of 0 or 2 bytes is rejected.
     */
    public static MiuraStatusCode wrap(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tagBytes));
        }

        if (primitiveTlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of=1");
        }

        return new MiuraStatusCode(primitiveTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "MIURA Status Code";
    }
}
