/*
 * Renders byte arrays as uppercase hex text through a nibble lookup table. It parses that text
 * back as hex, BCD or F-padded decimal numbers, and tests single bits.
 */
package pl.jaldevan.nexo.platformtypes.extensions

import java.math.BigInteger

import pl.jaldevan.nexo.platformtypes.Bytes

private val HEX_ARRAY = "0123456789ABCDEF".toCharArray()

fun ByteArray.toBytes(): Bytes {
    return Bytes(this)
}

fun ByteArray.fromHexNumericToInt(): Int {
    return Integer.parseInt(this.toHexString(), 16)
}

/**
 * The byte position starts at 1, so position 1 reads this[0].
 */
fun ByteArray.checkByteAndBitAtPositionIsSet(bytePosition: Int, bitPosition: Int): Boolean {
    return this[bytePosition - 1].checkBitAtPositionIsSet(bitPosition)
}

fun ByteArray.isAllZerosOrEmpty() = toHexString().trimStart('0').isBlank()

fun ByteArray.toHexString() = this.bytesToHex()
fun ByteArray.toUtf8String() = String(this, Charsets.UTF_8)
fun ByteArray.fromHexNumeric() = BigInteger(this.toHexString(), 16)
/**
 * Leading zero nibbles are stripped, and an all-zero or empty array yields 0 rather than blank
 * text.
 */
fun ByteArray.fromBcd() = BigInteger((this.toHexString().trimStart('0')).ifBlank { "0" })
/**
 * Filler F nibbles are dropped before decimal parsing, so 0x12 0x3F reads as "123F" and gives 123.
 */
fun ByteArray.fromCompressedNumericFormat() = BigInteger(this.toHexString().replace("F", ""))
private fun ByteArray.bytesToHex(): String {
    val hexChars = CharArray(size * 2)
    forEachIndexed { index, bytes ->
        val v = bytes.toInt() and 0xFF
        hexChars[index * 2] = HEX_ARRAY[v ushr 4]
        hexChars[index * 2 + 1] = HEX_ARRAY[v and 0x0F]
    }
    return String(hexChars)
}
