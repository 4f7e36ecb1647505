/*
 * Marks a primitive TLV as ISO Latin-1 text: each constructor hands the tag and value to the base
 * class, then sets dataType once the base constructor has run.
 */
package io.mpos.specs.bertlv.mapped;

/**
 * Primitive TLV whose value is ISO 8859-1 text.
 */
public abstract class MappedAlphaNumericISOLatin1Tlv extends AbstractMappedPrimitiveTlv {

    protected MappedAlphaNumericISOLatin1Tlv(final byte[] tagBytes, final byte[] value) {
        super(tagBytes, value);
        dataType = DATA_TYPE_ALPHANUMERIC_ISO_LATIN1;
    }

    @Deprecated
    protected MappedAlphaNumericISOLatin1Tlv(final byte cla, final int tag, final byte[] value) {
        super(cla, tag, value);
        dataType = DATA_TYPE_ALPHANUMERIC_ISO_LATIN1;
    }
}
