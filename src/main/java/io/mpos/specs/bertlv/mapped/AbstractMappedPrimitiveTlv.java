/*
 * Adds a data-type code and a description to primitive TLVs so their value can be shown as text.
 * Subclass constructors set dataType, getValueAsString passes it to internalToString, and toString
 * embeds the same text.
 */
package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public abstract class AbstractMappedPrimitiveTlv extends PrimitiveTlv {

    /**
     * Codes are grouped by their high nibble: 0x00 text, 0x10 binary, 0x20 numeric and 0x30
     * variable, with the low bits picking the variant within a group.
     */
    public static final int DATA_TYPE_UNKNOWN_OR_UNDEFINED = 0;

    public static final int DATA_TYPE_ALPHABETIC = 0x01;
    public static final int DATA_TYPE_ALPHANUMERIC = 0x02;
    public static final int DATA_TYPE_ALPHANUMERIC_SPECIAL = 0x03;
    public static final int DATA_TYPE_ALPHANUMERIC_ISO_LATIN1 = 0x04;

    public static final int DATA_TYPE_NUMERIC = 0x20;
    public static final int DATA_TYPE_NUMERIC_COMPRESSED = (0x20 | 0x01);

    public static final int DATA_TYPE_BINARY = 0x10;
    public static final int DATA_TYPE_BINARY_NUMERIC = (0x10 | 0x01);
    public static final int DATA_TYPE_BINARY_HEX = (0x10 | 0x02);

    public static final int DATA_TYPE_VARIABLE = 0x30;

    /**
     * Stays DATA_TYPE_UNKNOWN_OR_UNDEFINED unless a subclass constructor sets it; since 0 has no
     * case in internalToString, any non-empty value then makes getValueAsString throw.
     */
    protected int dataType = DATA_TYPE_UNKNOWN_OR_UNDEFINED;

    protected AbstractMappedPrimitiveTlv(final byte[] tagBytes, final byte[] value) {
        super(tagBytes, value);
    }

    @Deprecated
    protected AbstractMappedPrimitiveTlv(final byte cla, final int tag, final byte[] value) {
        super(cla, tag, value);
    }

    public abstract String getDescription();

    public int getDataType() {
        return dataType;
    }

    public String getValueAsString() {
        return internalToString(getDataType());
    }

    /**
     * The type is a parameter, so a value can be rendered under a type other than its own. A null
     * value gives null and an empty one gives "" before the type is checked, so neither throws
     * even for an unsupported type.
     */
    protected String internalToString(final int dataType) {
        String result;

        if (getValue() == null) {
            result = null;
        } else if (getValue().length == 0) {
            result = "";
        } else {
            switch (dataType) {
                case DATA_TYPE_ALPHABETIC:
                    result = EnDecodeHelper.removeAllExceptAlphabetic(
                            EnDecodeHelper.fromAscii(getValue()));
                    break;
                case DATA_TYPE_ALPHANUMERIC:
                    result = EnDecodeHelper.removeAllExceptAlphanumeric(EnDecodeHelper.fromAscii(getValue()));
                    break;
                case DATA_TYPE_ALPHANUMERIC_ISO_LATIN1:
                    result = EnDecodeHelper.fromISOLatin1(getValue());
                    break;
                case DATA_TYPE_ALPHANUMERIC_SPECIAL:
                    result = EnDecodeHelper.fromAscii(getValue());
                    break;
                // All binary kinds and the variable type are rendered alike, as
                // ByteHelper.toHexShortString of the raw bytes.
                case DATA_TYPE_BINARY:
                case DATA_TYPE_BINARY_NUMERIC:
                case DATA_TYPE_BINARY_HEX:
                case DATA_TYPE_VARIABLE:
                    result = ByteHelper.toHexShortString(getValue());
                    break;
                // The hex text of the value has leading zeros removed first and then everything
                // that is not a digit.
                case DATA_TYPE_NUMERIC:
                    result =
                            EnDecodeHelper.
                                    removeAllExceptNumeric(
                                            EnDecodeHelper.
                                                    removeLeadingZeros(
                                                            EnDecodeHelper.
                                                                    fromHex(getValue())
                                                    )
                                    );
                    break;
                // Only trailing F characters are removed, the counterpart of the F padding that
                // MappedCompressedNumericTlv adds.
                case DATA_TYPE_NUMERIC_COMPRESSED:
                    result = EnDecodeHelper.removeTrailingFs(EnDecodeHelper.fromHex(getValue()));
                    break;
                default:
                    throw new IllegalArgumentException("Cannot handle dataType: " + dataType);
            }
        }

        return result;
    }

    @Override
    public String toString() {
        String stringRepresentation = ", no string representation possible";

        // Any exception from decoding, such as one for an unsupported data type, is caught so that
        // toString still returns, with the default text.
        try {
            stringRepresentation = ", string representation: " + internalToString(getDataType());
        } catch (Exception e) {
            // no string representation available, keep the default text
        }

        return "AbstractMappedPrimitiveTlv{" +
                getDescription() +
                ", tagBytes=" + ByteHelper.toHexString(getTagBytes()) +
                ", dataType=" + dataType +
                stringRepresentation +
                (cacheSerialization != null ?
                        ", cacheSerialization=" + ByteHelper.toHexString(cacheSerialization) : "") +
                '}';
    }
}
