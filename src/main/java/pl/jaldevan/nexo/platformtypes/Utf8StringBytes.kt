package pl.jaldevan.nexo.platformtypes

import pl.jaldevan.nexo.platformtypes.extensions.textToByteArray
import pl.jaldevan.nexo.platformtypes.extensions.toUtf8String

/**
 * A class that wraps a `ByteArray` and provides properties to convert its
 * contents to and from a legible String format using UTF-8.
 *
 * @see Bytes
 */
internal class Utf8StringBytes(value: ByteArray) : Bytes(value) {

    val string by lazy { value.toUtf8String() }

    /**
     * Encodes via textToByteArray; string decodes the bytes back lazily.
     */
    constructor(text: String) : this(text.textToByteArray())
}
