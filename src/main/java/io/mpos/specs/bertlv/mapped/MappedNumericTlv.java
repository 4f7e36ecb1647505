/*
 * Base for numeric TLVs whose constructors fix dataType to DATA_TYPE_NUMERIC; it encodes digit
 * strings into fixed-length, zero-padded values and decodes the value through
 * EnDecodeHelper.decodeBCD.
 */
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

    protected static byte[] encodeValueFixedLength(final String value, final int len) {
        byte[] fill = new byte[len];
        Arrays.fill(fill, (byte) 0x00);
        // An odd digit count gets a leading zero nibble so the digits stay right-aligned.
        byte[] valueBytes = EnDecodeHelper.toHex(value.length() % 2 != 0 ? "0" + value : value);
        if (valueBytes.length > len) {
            throw new IllegalArgumentException("The length of the data must not be larger than 'len'.");
        }
        // Digits are right-aligned, so 2 encoded bytes with len 6 are copied at offset 4, after
        // four 0x00 bytes.
        System.arraycopy(valueBytes, 0, fill, fill.length - valueBytes.length, valueBytes.length);
        return fill;
    }

    public long decodeValue() {
        return EnDecodeHelper.decodeBCD(getValue());
    }

}
