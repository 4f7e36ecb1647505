/*
 * Alphanumeric-special TLV under tag 0xc4 that holds status text.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MiuraStatusText extends MappedAlphanumericSpecialTlv {

    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(0xc4);
    /**
     * Alias of tagBytes, and both names point to the same array.
     */
    public static final byte[] TAG = tagBytes;

    private MiuraStatusText(byte[] bytes) {
        super(tagBytes, bytes);
    }

    /**
     * Only the tag is checked, so a value of any length, including an empty one, is accepted.
     */
    public static MiuraStatusText wrap(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tagBytes));
        }

        return new MiuraStatusText(primitiveTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "MIURA Status Text";
    }
}
