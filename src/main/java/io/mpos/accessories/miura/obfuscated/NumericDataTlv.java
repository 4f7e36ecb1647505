/*
 * Wraps an alphanumeric-special TLV value under a fixed tag. It is built either from a received
 * TLV by parse, which checks only the tag, or from a string by ofString, which encodes it as
 * ASCII.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class NumericDataTlv extends MappedAlphanumericSpecialTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFA208);

    private NumericDataTlv(byte[] value) {
        super(tag, value);
    }

    public static NumericDataTlv parse(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        return new NumericDataTlv(primitiveTlv.getValue());
    }

    /**
     * PaymentParamsCommand uses this to carry its optional client reference; the string's length
     * is not checked.
     */
    public static NumericDataTlv ofString(String value) {
        return new NumericDataTlv(EnDecodeHelper.toAscii(value));
    }

    @Override
    public final String getDescription() {
        return "MIURA Numeric Data";
    }
}
