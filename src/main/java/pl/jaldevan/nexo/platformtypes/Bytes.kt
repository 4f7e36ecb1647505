package pl.jaldevan.nexo.platformtypes

import pl.jaldevan.nexo.platformtypes.extensions.hexToByteArray
import pl.jaldevan.nexo.platformtypes.extensions.toHexString

/**
 * The base class for wrapping raw byte arrays and representing
 * specific data types within the Nexo protocol.
 *
 * Two instances are equal when they are of the same class and hold the same bytes.
 *
 * @property value The underlying raw [ByteArray] that this object encapsulates.
 */
open class Bytes(val value: ByteArray) {
    companion object {
        /**
         * A single zero byte, not an empty array.
         */
        val ZERO = Bytes(ByteArray(1))
    }

    // Lazy-initialized
    val hexString by lazy { value.toHexString() }

    /**
     * Parses a hex string, so "0A" and the array {0x0A} give equal instances.
     */
    constructor(hexString: String) : this(hexString.hexToByteArray())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match: a BcdNumericBytes never equals a plain Bytes with the same content.
        if (javaClass != other?.javaClass) return false

        other as Bytes

        if (!value.contentEquals(other.value)) return false

        return true
    }

    /**
     * Content-based to stay consistent with equals; mutating the array after use as a map key
     * breaks lookups.
     */
    override fun hashCode(): Int {
        return value.contentHashCode()
    }
}
