/*
 * Iterates a byte array as fixed-width bit fields, reading from the most significant bit first. A
 * field that crosses a byte boundary joins bits from two bytes. A short last field is zero-filled
 * on the right.
 */
package io.mpos.shared

import kotlin.math.sign

internal class BitCursor(
    private val bytes: ByteArray,
    private val bits: Int
) : Iterator<Int> {

    private val mask: Int = (1 shl bits) - 1
    private var bitOffset: Int = 0

    // shifts right for a positive count and left for a negative one
    private fun Int.shift(n: Int): Int =
        when (n.sign) {
            -1 -> shl(-n)
            0 -> this
            1 -> shr(n)
            else -> Int.MIN_VALUE
        }

    override fun hasNext(): Boolean {
        return bitOffset < bytes.size * 8
    }

    override fun next(): Int {
        // i1 is the distance from the end of the field to the end of this byte. For offset 6 and
        // width 6 it is 8−12 = −4, so the byte shifts left 4 and the next byte supplies its 4 high
        // bits.
        val i1 = (bitOffset + 8) / 8 * 8 - (bits + bitOffset)

        val b1 = (bytes[bitOffset / 8].toInt() and 0xFF).shift(i1)

        val b2 =
            if (i1 < 0 && (bitOffset / 8 + 1) < bytes.size) {
                (bytes[bitOffset / 8 + 1].toInt() and 0xFF)
                    .shift(i1 + 8)
            } else {
                0
            }

        bitOffset += bits

        return (b1 or b2) and mask
    }

}
