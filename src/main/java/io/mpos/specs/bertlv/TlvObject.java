/*
 * Reads and writes BER-TLV data objects. deserialize skips leading zero bytes, reads the tag bytes
 * and the length, and checks the length against the bytes left. It then passes tag bytes, length
 * and buffer to PrimitiveTlv or ConstructedTlv, chosen by the constructed bit of the first tag
 * byte. Subclasses hold tagBytes and cacheSerialization, which equals, hashCode and toString read,
 * and they encode themselves with buildTagBytes and buildLenBytes.
 */
package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;

import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class TlvObject {

    public static final byte CLASS_BITS_APPLICATION = (byte) 0x01;
    public static final byte CLASS_BITS_CONTEXT_SPECIFIC = (byte) 0x02;
    public static final byte CLASS_BITS_PRIVATE = (byte) 0x03;
    public static final byte CLASS_BITS_UNIVERSAL = (byte) 0x00;
    /**
     * In a length byte, a set high bit marks the long form, and the low seven bits hold either the
     * length itself or the count of length bytes that follow.
     */
    private static final byte MASK_LEN_INDICATOR_GREATER_127 = (byte) 0x80;
    private static final byte MASK_LEN_VALUE_LOWER_THAN_127 = (byte) 0x7F;
    /**
     * 0xC0 selects the class bits, 0x20 the constructed flag and 0x1F the tag number; a tag number
     * of all ones means more tag bytes follow, each flagged by 0x80 and carrying seven bits under
     * 0x7F.
     */
    private static final byte MASK_TAG_CLA_BITS = (byte) 0xC0;
    private static final byte MASK_TAG_NEXT = (byte) 0x80;
    private static final byte MASK_TAG_NEXT_VAL = (byte) 0x7F;
    private static final byte MASK_TAG_NUMBER = (byte) 0x1F;
    private static final byte MASK_TAG_TYPE_CONSTRUCTED = (byte) 0x20;

    public static TlvObject deserialize(final ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            return null;
        }
        byte firstTagByte;

        do {
            firstTagByte = buffer.get();
        } while (firstTagByte == 0 && buffer.hasRemaining());

        // Returns null when nothing is left after the tag byte, so an all-zero buffer or a lone
        // tag byte with no length gives null rather than an exception.
        if (!buffer.hasRemaining()) {
            return null;
        }

        boolean primitive = (firstTagByte & MASK_TAG_TYPE_CONSTRUCTED) == 0;
        byte[] tagBytes = parseTagBytes(firstTagByte, buffer);
        int len = parseLen(buffer);
        // Rejects a length larger than what is left: 9F 02 05 followed by only three bytes throws
        // here.
        if (len > buffer.remaining()) {
            throw new IllegalStateException(
                    "The parsed length of " + len + " (= 0x" + ByteHelper.toHexString(len) + ") is greater than the remaining buffer length of " + buffer.remaining() + ".");
        }
        if (primitive) {
            return PrimitiveTlv.deserialize(tagBytes, len, buffer);
        } else {
            return ConstructedTlv.deserialize(tagBytes, len, buffer);
        }
    }

    public static TlvObject deserialize(final byte[] raw) {
        if (raw == null) {
            throw new IllegalArgumentException("The raw buffer must not be null.");
        }
        if (raw.length == 0) {
            throw new IllegalArgumentException("The raw buffer must have a length > 0.");
        }
        return deserialize(ByteBuffer.wrap(raw));
    }

    /**
     * The short form returns the low seven bits, so 0x45 gives 69; the long form reads as many
     * bytes as the low seven bits say.
     */
    private static int parseLen(final ByteBuffer buffer) {
        byte lenSpecBytes = buffer.get();
        if ((lenSpecBytes & MASK_LEN_INDICATOR_GREATER_127) == MASK_LEN_INDICATOR_GREATER_127) {
            int len = 0;
            int numBytes = lenSpecBytes & MASK_LEN_VALUE_LOWER_THAN_127;
            for (int i = 0; i < numBytes; ++i) {
                // Each byte is appended big-endian, so 82 01 2C gives 0x012C = 300.
                len = (len << 8 & 0xFFFFFF00) | (buffer.get() & 0x000000FF);
            }
            if (len < 0) {
                throw new IllegalStateException("The parsed length should never be smaller than 0: " + ByteHelper.toHexString(len));
            }
            return len;
        } else {
            return lenSpecBytes & MASK_LEN_VALUE_LOWER_THAN_127;
        }
    }

    /**
     * Copies from buffer.array() with the buffer position used as an array index, so the buffer
     * must be array-backed with positions matching array indices, as ByteBuffer.wrap gives; 9F 02
     * yields {0x9F, 0x02}.
     */
    private static byte[] parseTagBytes(final byte firstTagByte, final ByteBuffer buffer) {
        byte[] tagBytes;
        if ((firstTagByte & MASK_TAG_NUMBER) == MASK_TAG_NUMBER) {
            int start = buffer.position() - 1;
            while ((buffer.get() & MASK_TAG_NEXT) != 0) {
                // do nothing, empty loop
            }
            int len = buffer.position() - start;
            tagBytes = new byte[len];
            System.arraycopy(buffer.array(), start, tagBytes, 0, len);
        } else {
            tagBytes = new byte[]{firstTagByte};
        }
        return tagBytes;
    }

    /**
     * 0x5A gives 0x1A; for an extended tag the seven-bit groups are joined big-endian, so 9F 81 01
     * gives (1 << 7) | 1 = 129.
     */
    private static int parseTagNumber(final byte firstTagByte, final ByteBuffer buffer) {
        int tagNumber = firstTagByte & MASK_TAG_NUMBER;
        if ((tagNumber) == MASK_TAG_NUMBER) {
            tagNumber = 0;
            byte nextTagByte;
            do {
                nextTagByte = buffer.get();
                tagNumber = (tagNumber << 7 & 0xFFFFFF80) | (nextTagByte & MASK_TAG_NEXT_VAL);
            } while ((nextTagByte & MASK_TAG_NEXT) != 0);
        }
        return tagNumber;
    }

    /**
     * The tag-bytes including class-bits etc.
     */
    byte[] tagBytes = null;
    protected byte[] cacheSerialization = null;

    /**
     * Short form for 0 to 127; otherwise 0x80 | byte count is followed by the minimal big-endian
     * length bytes, so 300 gives 82 01 2C and 128 gives 81 80.
     */
    byte[] buildLenBytes(final int len) {
        if (len <= 0x7f) {
            return new byte[]{(byte) (len & 0x7F)};
        } else {
            byte[] inverted = new byte[4];
            int index = 0;
            int value = len;
            while (value != 0) {
                inverted[index] = (byte) (value & 0xFF);
                value = (value >> 8) & 0xFFFFFF;
                ++index;
            }
            byte[] result = new byte[index + 1];
            result[0] = (byte) ((index & 0x7F) | 0x80);
            for (int i = 0; i < index; ++i) {
                result[i + 1] = inverted[index - i - 1];
            }
            return result;
        }
    }

    /**
     * The lead byte combines the class bits, the constructed flag of this object's own type and a
     * tag number below 31; for example class 2, primitive, number 2 gives 0x82.
     */
    byte[] buildTagBytes(final byte cla, final int tagNumber) {
        byte lead = (byte) (((cla << 6) & MASK_TAG_CLA_BITS) & 0xff & 0xC0);
        if (isConstructed()) {
            lead |= MASK_TAG_TYPE_CONSTRUCTED;
        }
        if (tagNumber < MASK_TAG_NUMBER) {
            lead |= ((byte) (tagNumber & MASK_TAG_NUMBER));
            return new byte[]{lead};
        } else {
            // From 31 on, the low five bits are all set and the number follows in seven-bit
            // groups, big-endian, each group but the last flagged with 0x80; 300 = 2 * 128 + 44
            // gives lead, 0x82, 0x2C.
            lead |= MASK_TAG_NUMBER;
            byte[] inverted = new byte[5];
            byte index = 0;
            int value = tagNumber;
            while (value != 0) {
                inverted[index] = (byte) (value & 0x7F);
                value = (value >> 7) & 0x1FFFFFF;
                index++;
            }
            byte[] result = new byte[index + 1];
            result[0] = lead;
            for (int i = 0; i < index; ++i) {
                result[i + 1] = inverted[index - i - 1];
                if (i < index - 1) {
                    result[i + 1] |= MASK_TAG_NEXT;
                }
            }
            return result;
        }
    }

    public abstract byte[] serialize();

    protected abstract int getLen();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TlvObject that = (TlvObject) o;

        // Equality uses only the class, the cached serialization and the tag bytes, so the same
        // tag with no cache on either side compares equal.
        if (!Arrays.equals(cacheSerialization, that.cacheSerialization)) return false;
        return Arrays.equals(tagBytes, that.tagBytes);
    }

    public byte getCla() {
        // Takes the top two bits of the first tag byte, so 0x9F gives 2, which is
        // CLASS_BITS_CONTEXT_SPECIFIC.
        return (byte) (((byte) ((tagBytes[0] & MASK_TAG_CLA_BITS) >> 6)) & 0x03);
    }

    public int getTag() {
        ByteBuffer buffer = ByteBuffer.wrap(tagBytes);
        return parseTagNumber(buffer.get(), buffer);
    }

    public byte[] getTagBytes() {
        return tagBytes;
    }

    public boolean hasCachedSerialization() {
        return cacheSerialization != null;
    }

    public boolean hasThisTag(final byte[] compare) {
        if (compare == null) {
            throw new IllegalArgumentException("'compare' must not be null.");
        }
        return Arrays.equals(getTagBytes(), compare);
    }

    @Override
    public int hashCode() {
        int result = tagBytes != null ? Arrays.hashCode(tagBytes) : 0;
        result = 31 * result + (cacheSerialization != null ? Arrays.hashCode(cacheSerialization) : 0);
        return result;
    }

    public boolean isConstructed() {
        return this instanceof ConstructedTlv;
    }

    public boolean isPrimitive() {
        return this instanceof PrimitiveTlv;
    }

    @Override
    public String toString() {
        return "TlvObject{" +
                "tagBytes=" + ByteHelper.toHexString(getTagBytes()) +
                (cacheSerialization != null ?
                        ", cacheSerialization=" + ByteHelper.toHexString(cacheSerialization) : "") +
                '}';
    }
}
