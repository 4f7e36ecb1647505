/*
 * Wraps an Int in the numeric byte types, or turns it into uppercase, even-length hex text and the
 * bytes that text spells.
 */
package pl.jaldevan.nexo.platformtypes.extensions

import pl.jaldevan.nexo.platformtypes.BcdNumericBytes
import pl.jaldevan.nexo.platformtypes.CompressedNumericBytes
import pl.jaldevan.nexo.platformtypes.HexNumericBytes

fun Int.toHexNumericBytes(): HexNumericBytes {
    return HexNumericBytes(this)
}

fun Int.toBcdNumericBytes(): BcdNumericBytes {
    return BcdNumericBytes(this)
}

fun Int.toCompressedNumericFormatBytes(): CompressedNumericBytes {
    return CompressedNumericBytes(this)
}

fun Int.hexToByteArray(): ByteArray {
    return this.toHexString().hexToByteArray()
}

/**
 * For example, 255 gives "FF", and 10 gives "a", which is padded and uppercased to "0A".
 */
fun Int.toHexString(): String {
    return this.toString(16).ensureIsEvenLengthString().uppercase()
}
