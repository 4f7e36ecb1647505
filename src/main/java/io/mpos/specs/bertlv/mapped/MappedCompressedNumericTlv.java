/*
 * Base for compressed-numeric TLVs: constructors fix dataType to DATA_TYPE_NUMERIC_COMPRESSED, and
 * the static helpers turn a digit string into value bytes, padding an odd digit count with a
 * trailing F.
 */
package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.helper.EnDecodeHelper;

import java.util.Arrays;

public abstract class MappedCompressedNumericTlv extends AbstractMappedPrimitiveTlv {
    protected MappedCompressedNumericTlv(final byte cla, final int tag, final byte[] value) {
        super(cla, tag, value);
        dataType = DATA_TYPE_NUMERIC_COMPRESSED;
    }

    protected MappedCompressedNumericTlv(final byte[] tagBytes, final byte[] value) {
        super(tagBytes, value);
        dataType = DATA_TYPE_NUMERIC_COMPRESSED;
    }

    /**
     * The encoded digits go at the start and leftover bytes stay 0xFF, so 3 encoded bytes with len
     * 4 leave one trailing 0xFF byte. Throws when the encoding needs more than len bytes.
     */
    protected static byte[] encodeValueFixedLength(final String value, final int len) {
        byte[] fill = new byte[len];
        Arrays.fill(fill, (byte) 0xFF);
        String preparedValue = (value.length() % 2 != 0 ? value + "F" : value);
        byte[] valueBytes = EnDecodeHelper.toHex(preparedValue);
        if (valueBytes.length > len) {
            throw new IllegalArgumentException("The length of the data must not be larger than 'len'.");
        }
        System.arraycopy(valueBytes, 0, fill, 0, valueBytes.length);
        return fill;
    }

    protected static byte[] encodeValueVariableLength(final String value) {
        String preparedValue = (value.length() % 2 != 0 ? value + "F" : value);
        return EnDecodeHelper.toHex(preparedValue);
    }

}
