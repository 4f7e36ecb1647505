/*
 * Converts numbers into byte arrays and hex strings in three forms: packed BCD, minimal big-endian
 * bytes, and big-endian bytes forced to a fixed width. All conversions start from a Long, and Int
 * versions widen first. Each hex variant builds a ByteArray and hands it to the HexString
 * conversion.
 */
package io.mpos.shared

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toHexString

fun Int.b(): Byte {
    return this.toByte()
}

/**
 * Returns zero-filled bytes, or an empty array when the length is zero or negative.
 */
private fun emptyByteArray(length: Int): ByteArray {
    val byteArray = mutableListOf<Byte>()
    if (length > 0) {
        for (i in 0..length - 1) {
            byteArray.add(0.toByte())
        }
    }
    return byteArray.toByteArray()
}

/**
 * For example, 01 02 03 padded to 2 gives 02 03, and padded to 5 gives 00 00 01 02 03.
 */
private fun ByteArray.padByteArrayToLength(fixedSize: Int): ByteArray {
    val size = this.size
    var result: ByteArray = this
    when {
        size > fixedSize -> result = this.sliceArray(size - fixedSize..size - 1) //If the array is longer, keep the last bytes
        size < fixedSize -> result = (emptyByteArray(fixedSize - size) + this) //If the array is shorter, pad with leading zeroes
    }
    return result
}

/**
 * Digits are collected least significant first, then reversed, so 1203 yields [3,0,2,1] and then
 * [1,2,0,3]. A negative value yields an empty list.
 */
private fun Long.toListOfDigits(): MutableList<Int> {
    fun decimalDigits(v: Long, digits: MutableList<Int>): MutableList<Int> {
        val d = v / 10
        val ds = v % 10
        digits.add(ds.toInt())
        return when(d) {
            0L -> digits
            else -> decimalDigits(d, digits)
        }
    }
    return when {
        this == 0L -> mutableListOf(0)
        this < 0L -> mutableListOf()
        else -> decimalDigits(this, mutableListOf()).apply { reverse() }
    }
}
/**
 * For example, 123 gives digits [1,2,3], which are padded to [0,1,2,3] and packed to 01 23. A
 * negative value gives no digits and an empty array.
 */
fun Long.toBcdByteArray(): ByteArray {
    val digits = toListOfDigits()
    val bcdBytes = mutableListOf<Byte>()
    if (digits.size % 2 != 0) {
        digits.add(0, 0) // Make even by adding a leading (filler) zero
    }
    (0..digits.size - 1 step 2).forEach {
        // The first digit goes in the high nibble: 2 shl 4 + 3 = 0x23.
        val bcd = digits[it].shl(4) + digits[it.inc()]
        bcdBytes.add(bcd.toByte())
    }
    return bcdBytes.toByteArray()
}

fun Long.toBcdHexString(): HexString {
    return this.toBcdByteArray().toHexString()
}

fun Int.toBcdHexString(): HexString {
    return this.toLong().toBcdHexString()
}

/**
 * The do-while emits at least one byte, so 0 becomes 00. For example, 0x1234 collects 34 and then
 * 12, which reverse to 12 34.
 */
fun Long.toVariableLengthByteArray(): ByteArray {
    return this.let {
        var v = this
        var bytes = ByteArray(0)
        do {
            val b: Byte = (v.and(0xFF)).toByte() // Least significant byte
            bytes += b
            v = v.shr(8) // Shift right by 8 = 1 byte
        } while (v > 0)
        bytes.reversedArray() // By reversing we now have the most significant byte first
    }
}

fun Int.toVariableLengthByteArray(): ByteArray {
    return this.toLong().toVariableLengthByteArray()
}

fun Byte.toHexString(): HexString {
    return byteArrayOf(this).toHexString()
}

fun Int.toHexString(): HexString {
    return this.toVariableLengthByteArray().toHexString()
}

fun Int.toHexString(size: Int): HexString {
    return this.toByteArray(size).toHexString()
}

fun Long.toHexString(): HexString {
    return this.toVariableLengthByteArray().toHexString()
}

fun Long.toHexString(size: Int): HexString {
    return this.toByteArray(size).toHexString()
}

/**
 * For example, 0x1234 with size 4 gives 00 00 12 34. A value wider than size keeps only its
 * low-order bytes.
 */
fun Long.toByteArray(size: Int = 8): ByteArray {
    return this.toVariableLengthByteArray().padByteArrayToLength(size)
}

fun Int.toByteArray(size: Int = 4): ByteArray {
    return this.toLong().toByteArray(size)
}
