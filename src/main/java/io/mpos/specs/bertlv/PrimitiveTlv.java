/*
 * Models a BER-TLV element that carries raw value bytes and no children. The constructors validate
 * and store the tag and value. deserialize copies a declared number of value bytes out of a
 * buffer. serialize emits tag, length and value once and keeps the result in cacheSerialization
 * for later calls.
 */
package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class PrimitiveTlv extends TlvObject {

    protected byte[] value = null;

    /**
     * Builds a new TLV object.
     *
     * @param cla   Bit 8 and 7 of the first tag byte. Valid values: 0, 1, 2 or 3.
     * @param caid  Caid code.
     * @param value The value bytes. Must not be null.
     */
    public PrimitiveTlv(byte cla, int caid, byte[] value) {
        if (value == null) {
            throw new IllegalArgumentException("The value must not be null.");
        }
        // Class values above 3 are rejected only after value has passed its null check.
        if (cla > 3) {
            throw new IllegalArgumentException("CLA must be 0x00, 0x01, 0x02 or 0x03.");
        }
        this.tagBytes = super.buildTagBytes(cla, caid);

        // Keeps the caller's array reference rather than a copy; getValue hands back the same
        // array.
        this.value = value;
    }

    /**
     * Builds a new TLV object.
     *
     * @param tagBytes An array of size >= 1 containing the tag data.
     * @param value    The value bytes. Must not be null.
     */
    public PrimitiveTlv(byte[] tagBytes, byte[] value) {
        if (value == null) {
            throw new IllegalArgumentException("The value must not be null.");
        }
        if (tagBytes == null) {
            throw new IllegalArgumentException("The tagBytes must not be null.");
        }
        if (tagBytes.length < 1) {
            throw new IllegalArgumentException("The tagBytes must have length >= 1.");
        }

        this.tagBytes = tagBytes;
        this.value = value;
    }

    static TlvObject deserialize(byte[] tagBytes, int lenInt, ByteBuffer buffer) {
        // Throws without moving the buffer when fewer than lenInt bytes remain; otherwise the
        // position advances by exactly lenInt, and a length of 0 yields an empty value.
        if (lenInt > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] valueBytes = new byte[lenInt];
        buffer.get(valueBytes);

        return new PrimitiveTlv(tagBytes, valueBytes);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PrimitiveTlv that = (PrimitiveTlv) o;

        // Compares value contents rather than array identity, after the superclass has compared
        // its own state.
        return Arrays.equals(value, that.value);

    }

    @Override
    protected int getLen() {
        // Counts only value bytes; the tag and the length encoding are excluded.
        return value.length;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (value != null ? Arrays.hashCode(value) : 0);
        return result;
    }

    @Override
    public byte[] serialize() {
        if (this.cacheSerialization != null) {
            return this.cacheSerialization;
        }

        byte[] lenBytes = super.buildLenBytes(this.value.length);
        // Sized to hold exactly the tag, the encoded length and the value, so array() returns the
        // complete encoding.
        ByteBuffer buffer = ByteBuffer.allocate(this.tagBytes.length + lenBytes.length + this.value.length);

        buffer.put(this.tagBytes);
        buffer.put(lenBytes);
        buffer.put(this.value);

        this.cacheSerialization = buffer.array();
        return this.cacheSerialization;
    }

    @Override
    public String toString() {
        // Leaves out the value bytes; the full encoding appears only once serialize has filled the
        // cache.
        return "PrimitiveTlv{" + "tagBytes=" + ByteHelper.toHexString(getTagBytes()) + (this.cacheSerialization != null ? ", cacheSerialization=" + ByteHelper.toHexString(this.cacheSerialization) : "") + '}';
    }
}
