/*
 * Marks a primitive TLV as alphanumeric text with special characters: each constructor hands the
 * tag and value to the base class, then sets dataType once the base constructor has run.
 */
package io.mpos.specs.bertlv.mapped;

/**
 * Primitive TLV whose value is ASCII text including special characters.
 */
public abstract class MappedAlphanumericSpecialTlv extends AbstractMappedPrimitiveTlv {

    protected MappedAlphanumericSpecialTlv(final byte[] tagBytes, final byte[] value) {
        super(tagBytes, value);
        dataType = DATA_TYPE_ALPHANUMERIC_SPECIAL;
    }

    @Deprecated
    protected MappedAlphanumericSpecialTlv(final byte cla, final int tag, final byte[] value) {
        super(cla, tag, value);
        dataType = DATA_TYPE_ALPHANUMERIC_SPECIAL;
    }
}
