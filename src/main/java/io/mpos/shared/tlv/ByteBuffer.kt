/*
 * Sequential reader over a fixed byte array: reads advance one private position, and a read past
 * the end returns null without moving it, which the TLV parser turns into errors.
 */
package io.mpos.shared.tlv

import io.mpos.shared.hexstring.toHexString
import io.mpos.shared.b

class ByteBuffer(private val bytes: ByteArray) {

    private var position: Int = 0

    fun hasMore(number: Int) = remainingLength() >= number

    fun isEmpty() = position >= bytes.size

    fun next(): Byte? {
        if (isEmpty()) return null

        return bytes[position++]
    }

    fun next(count: Int): ByteArray? {
        if (!hasMore(count)) return null

        position += count
        // Position moves first, so the slice counts back from it: position 2 with count 3 returns
        // indices 2..4.
        return bytes.sliceArray(position - count until position)
    }

    fun remaining() = bytes.sliceArray(position until bytes.size)

    fun remainingLength() = bytes.size - position

    fun skipHeadZeros() {
        if (bytes.isEmpty()) return
        while (position < bytes.size && bytes[position] == 0.b()) position++
    }

    override fun toString() = super.toString() + "<" + bytes.toHexString() + ">"
}
