/*
 * Treats a BigInteger's decimal digits as hex text, so each digit becomes one nibble, and also
 * wraps the value in the numeric byte types. Compressed and BCD forms differ only in how they pad
 * an odd digit count.
 */
package pl.jaldevan.nexo.platformtypes.extensions

import java.math.BigInteger

import pl.jaldevan.nexo.platformtypes.BcdNumericBytes
import pl.jaldevan.nexo.platformtypes.CompressedNumericBytes

fun BigInteger.toCompressedNumeric(): CompressedNumericBytes {
    return CompressedNumericBytes(this)
}

fun BigInteger.toBcdNumeric(): BcdNumericBytes {
    return BcdNumericBytes(this)
}

/**
 * An odd digit count gets a trailing F filler nibble, so 123 becomes "123F", which gives the bytes
 * 0x12 0x3F.
 */
fun BigInteger.fromCompressedNumericToByteArray(): ByteArray {
    var this2 = this.toString()
    if (this2.length % 2 == 1) {
        this2 += "F"
    }
    return this2.hexToByteArray()
}

/**
 * An odd digit count gets a leading zero nibble instead, so 123 gives the bytes 0x01 0x23.
 */
fun BigInteger.fromBcdNumericToByteArray(): ByteArray {
    var this2 = this.toString()
    if (this2.length % 2 == 1) {
        this2 = "0$this2"
    }
    return this2.hexToByteArray()
}

fun BigInteger.fromHexNumericToByteArray(): ByteArray {
    return this.toString(16).hexToByteArray()
}
