/*
 * Models a BER-TLV element whose value is the back-to-back serializations of child TLV objects. An
 * instance is either built empty from a class and number or from raw tag bytes and then filled
 * with the add methods, or parsed by deserialize, which reads children from a buffer until the
 * declared length is used up. serialize writes tag, length and children once and keeps the bytes
 * in cacheSerialization. Each add method clears that cache so the next call rebuilds it.
 */
package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

public class ConstructedTlv extends TlvObject {

    /**
     * Children in insertion order; serialization, equality and hashing all follow this order.
     */
    protected ArrayList<TlvObject> items = new ArrayList<>();

    public ConstructedTlv() {
    }

    /**
     * Intended for building a new TLV object.
     *
     * @param cla    Bit 8 and 7 of the first tag byte. Valid values: 0, 1, 2 or 3.
     * @param caid   Caid code.
     */
    public ConstructedTlv(byte cla, int caid) {
        // Class values above 3 are rejected before any tag bytes are built.
        if (cla > 3) {
            throw new IllegalArgumentException("CLA must be 0x00, 0x01, 0x02 or 0x03.");
        }
        this.tagBytes = super.buildTagBytes(cla, caid);
    }

    /**
     * Builds a new TLV object.
     *
     * @param tagBytes An array of size >= 1 containing the tag data.
     */
    public ConstructedTlv(byte[] tagBytes) {
        if (tagBytes == null) {
            throw new IllegalArgumentException("The tagBytes must not be null.");
        }
        if (tagBytes.length < 1) {
            throw new IllegalArgumentException("The tagBytes must have length >= 1.");
        }
        this.tagBytes = tagBytes;
    }

    /**
     * Throws before reading any child when the declared length exceeds what the buffer still
     * holds. The loop then parses children until the position reaches the start plus lenInt; for
     * lenInt 5 holding a 3-byte and a 2-byte child, two passes end exactly there. Children parsed
     * as null are dropped.
     */
    static TlvObject deserialize(byte[] tagBytes, int lenInt, ByteBuffer buffer) {
        if (lenInt > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
        ConstructedTlv constructedTlv = new ConstructedTlv(tagBytes);
        int offset = buffer.position();
        while (buffer.position() < offset + lenInt) {
            TlvObject deserialized = TlvObject.deserialize(buffer);
            if (deserialized != null) {
                constructedTlv.addItem(deserialized);
            }
        }
        return constructedTlv;
    }

    public void addItem(TlvObject item) {
        // The cache is cleared even when item is null and nothing gets added.
        cacheSerialization = null;
        if (item != null) {
            items.add(item);
        }
    }

    public void addItems(Collection<TlvObject> listOfItems) {
        cacheSerialization = null;
        items.addAll(listOfItems);
    }

    public void addItems(TlvObject... arrayOfItems) {
        cacheSerialization = null;
        for (TlvObject item : arrayOfItems) {
            if (item != null) {
                this.items.add(item);
            }
        }
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ConstructedTlv that = (ConstructedTlv) o;

        // Lists compare element by element, so the same children in a different order make two
        // objects unequal.
        return items != null ? items.equals(that.items) : that.items == null;

    }

    /**
     * Returns an ArrayList containing all tags that are nested in this constructed tag.
     * Caution: This copy does not contain all nested but unprocessed constructed tags.
     *
     * @return ArrayList with nested tags in flat representation
     */
    @Deprecated
    public ArrayList<TlvObject> getFlatCopyOfItems() {
        // Shallow copy: the returned list is new but holds the same child objects.
        return (ArrayList<TlvObject>) this.items.clone();
    }

    public ArrayList<TlvObject> getItems() {
        // Returns the live list, not a copy; only the add methods reset the serialization cache.
        return items;
    }

    @Override
    protected int getLen() {
        // Sums each child's full serialized size, tag and length bytes included; children of 3 and
        // 4 bytes give 7.
        int lenInternal = 0;
        for (TlvObject tlv : items) {
            lenInternal += tlv.serialize().length;
        }
        return lenInternal;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }

    @Override
    public byte[] serialize() {
        if (this.cacheSerialization != null) {
            return this.cacheSerialization;
        }

        // The buffer is sized from getLen, so the loop fills it exactly and array() yields only
        // the value bytes.
        ByteBuffer valueBuffer = ByteBuffer.allocate(getLen());

        for (TlvObject tlv : items) {
            valueBuffer.put(tlv.serialize());
        }

        final byte[] valueBytes = valueBuffer.array();
        byte[] lenBytes = super.buildLenBytes(valueBytes.length);

        ByteBuffer resultBuffer = ByteBuffer.allocate(this.tagBytes.length + lenBytes.length + valueBytes.length);

        resultBuffer.put(this.tagBytes);
        resultBuffer.put(lenBytes);
        resultBuffer.put(valueBytes);

        // Later calls return this same array, so a caller writing into it changes what serialize
        // returns afterwards.
        this.cacheSerialization = resultBuffer.array();
        return this.cacheSerialization;
    }

    @Override
    public String toString() {


        String printItems = "none";
        if (items != null && items.size() > 0) {

            StringBuilder stringBuilder = new StringBuilder();

            for (TlvObject tlv : items) {
                if (tlv == null) {
                    continue;
                }
                stringBuilder.append(tlv.toString());
                stringBuilder.append(", ");
            }
            printItems = stringBuilder.toString();
        }

        return "ConstructedTlv{" + "tagBytes=" + ByteHelper.toHexString(getTagBytes()) + (this.cacheSerialization != null ? ", cacheSerialization=" + ByteHelper.toHexString(this.cacheSerialization) : "") + ", items=[" + printItems + '\n' + "]}";
    }
}
