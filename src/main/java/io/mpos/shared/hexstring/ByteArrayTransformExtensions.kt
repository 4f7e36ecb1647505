/*
 * Turns byte arrays into numbers, packed decimal digits, reversed copies and uppercase hex text
 * for HexString.
 */
package io.mpos.shared.hexstring

fun ByteArray.toBCDInt(): Int = this.toBCDLong().toInt()

/**
 * Emits each byte's high nibble, then its low one; nibbles above 9 are not rejected.
 */
private fun ByteArray.toBCDListOfDigits() = flatMap {
    val upperHalf = (it.toInt() shr 4) and 0x0F
    val lowerHalf = (it.toInt()) and 0x0F

    listOf(upperHalf, lowerHalf)
}

fun ByteArray.toBCDLong(): Long {
    var result = 0L

    // Bytes 0x12 0x34 give digits 1,2,3,4, so the result is 1234.
    for (digit in this.toBCDListOfDigits()) {
        result *= 10
        result += digit
    }

    return result
}

/**
 * Reverses a copy, leaving the receiver unchanged.
 */
fun ByteArray.toBigEndian(): ByteArray = this.copyOf().also { it.reverse() }

/**
 * The resulting [HexString] will always have an even length (the amount of bytes in the byte array ∗ 2).
 */
fun ByteArray.toHexString(): HexString = StringBuilder().also {
    for (b in this) {
        it.append(HEX_CHARS[(b.toInt() and 0xF0) ushr 4])
        it.append(HEX_CHARS[b.toInt() and 0x0F])
    }
}.toString().toHexString() ?: throw IllegalArgumentException("Can't create HEX string from the byte array")

fun ByteArray.toInt(): Int = this.toLong().toInt()

fun ByteArray.toLong(): Long {
    var result = 0L
    for (byte in this) {
        // Masking with 0xFF stops sign extension: 0x01 0xFF gives 511, not -1.
        result = (result shl 8) or (byte.toLong() and 0xFFL)
    }

    return result
}
