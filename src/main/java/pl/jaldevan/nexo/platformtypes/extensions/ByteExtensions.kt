/*
 * Formats a byte as zero-padded binary or hex text, and tests one bit by position, where position
 * 1 is the lowest bit.
 */
package pl.jaldevan.nexo.platformtypes.extensions

import kotlin.experimental.and

fun Byte.toBinaryString() = this.toUByte().toString(2).padStart(8, '0')
fun Byte.toHexString() = String.format("%02x", this)
fun Byte.checkBitAtPositionIsSet(position: Int): Boolean {
    val positionValue = (1 shl (position - 1)).toByte()
    return (this and positionValue) == positionValue
}
