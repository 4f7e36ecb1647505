/*
 * Wraps an alphanumeric-special TLV value under a fixed tag. parse checks only the tag and keeps
 * the value unchanged.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VersionTlv extends MappedAlphanumericSpecialTlv {

    private static int tagValue = 0xDF7F;

    /**
     * Non-final and with no TAG alias; it is built once from tagValue at class initialization.
     */
    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);

    private VersionTlv(byte[] value) {
        super(tag, value);
    }

    public static VersionTlv parse(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        return new VersionTlv(primitiveTlv.getValue());
    }

    @Override
    public final String getDescription() {
        return "MIURA Version (for GetConfiguration)";
    }
}
