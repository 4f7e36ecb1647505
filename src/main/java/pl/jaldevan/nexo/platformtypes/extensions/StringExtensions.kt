/*
 * Converts hex text to bytes, ints or a byte queue, measures and trims strings, and encodes text
 * as UTF-8. Odd-length hex is first left-padded with a zero.
 */
package pl.jaldevan.nexo.platformtypes.extensions

import java.util.LinkedList

import pl.jaldevan.nexo.platformtypes.Bytes

fun String.hexToByteArray(): ByteArray {
    // Each two-character chunk parses to 0..255, and toByte wraps values above 127, so "FF"
    // becomes -1.
    return this.ensureIsEvenLengthString().chunked(2).map { it.hexToInt().toByte() }.toByteArray()
}

fun String.hexToBytes(): Bytes {
    return Bytes(this.hexToByteArray())
}

fun String.hexToInt(): Int {
    return Integer.parseInt(this, 16)
}

fun String.hexToLinkedList(): LinkedList<Byte> {
    return LinkedList(this.hexToByteArray().toList())
}

fun String.hexByteCount(): Int {
    return this.length / 2
}

/**
 * Keeps the last maxLength characters, so "12345" with a maxLength of 3 gives "345".
 */
fun String.dropLeadingCharsIfTooLong(maxLength: Int): String {
    return if (this.length > maxLength) {
        this.drop(this.length - maxLength)
    } else {
        this
    }
}

fun String.textToByteArray(): ByteArray {
    return this.toByteArray(Charsets.UTF_8)
}

fun String.ensureIsEvenLengthString(): String {
    return if (this.length % 2 != 0) {
        "0$this"
    } else {
        this
    }
}
