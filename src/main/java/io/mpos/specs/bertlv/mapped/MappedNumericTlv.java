package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.helper.EnDecodeHelper;

import java.util.Arrays;

public abstract class MappedNumericTlv extends AbstractMappedPrimitiveTlv {

    protected MappedNumericTlv(final byte cla, final int tag, final byte[] value) {
        super(cla, tag, value);
        dataType = DATA_TYPE_NUMERIC;
    }

    protected MappedNumericTlv(final byte[] tagBytes, final byte[] value) {
        super(tagBytes, value);
        dataType = DATA_TYPE_NUMERIC;
    }

    /**
     * Digits are right-aligned with leading 0x00 padding. Example: "1234" with len 3 gives 00 12
     * 34.
     */
    protected static byte[] encodeValueFixedLength(final String value, final int len) {
        byte[] fill = new byte[len];
        Arrays.fill(fill, (byte) 0x00);
        // The string must already have an even digit count; no padding nibble is added here.
        byte[] valueBytes = EnDecodeHelper.toHex(value);
        if (valueBytes.length > len) {
            throw new IllegalArgumentException("The length of the data must not be larger than 'len'.");
        }
        System.arraycopy(valueBytes, 0, fill, fill.length - valueBytes.length, valueBytes.length);
        return fill;
    }

    public long decodeValue() {
        return EnDecodeHelper.decodeBCD(getValue());
    }

}
