package io.mpos.specs.bertlv.mapped;

/**
 * Primitive TLV whose value is ASCII letters and digits; other characters are dropped from its string form.
 */
public abstract class MappedAlphanumericTlv extends AbstractMappedPrimitiveTlv {

    /**
     * dataType is assigned only after super() returns. Code running inside the super constructor
     * still sees the earlier value.
     */
    protected MappedAlphanumericTlv(final byte[] tagBytes, final byte[] value) {
        super(tagBytes, value);
        dataType = DATA_TYPE_ALPHANUMERIC;
    }

    /**
     * This is the older class-byte and tag-number form; the tag-bytes constructor above replaces
     * it.
     */
    @Deprecated
    protected MappedAlphanumericTlv(final byte cla, final int tag, final byte[] value) {
        super(cla, tag, value);
        dataType = DATA_TYPE_ALPHANUMERIC;
    }
}
