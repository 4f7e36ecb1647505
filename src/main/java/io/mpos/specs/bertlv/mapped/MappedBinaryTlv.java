package io.mpos.specs.bertlv.mapped;

/**
 * Primitive TLV whose value is raw binary; its string form is the hex of the value.
 */
public abstract class MappedBinaryTlv extends AbstractMappedPrimitiveTlv {

    /**
     * dataType is assigned only after super() returns. Code running inside the super constructor
     * still sees the earlier value.
     */
    protected MappedBinaryTlv(final byte[] tagBytes, final byte[] value) {
        super(tagBytes, value);
        dataType = DATA_TYPE_BINARY;
    }

    /**
     * This is the older class-byte and tag-number form; the tag-bytes constructor above replaces
     * it.
     */
    @Deprecated
    protected MappedBinaryTlv(final byte cla, final int tag, final byte[] value) {
        super(cla, tag, value);
        dataType = DATA_TYPE_BINARY;
    }
}
