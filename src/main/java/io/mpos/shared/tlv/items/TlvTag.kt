/*
 * Wraps a tag's hex value and reads its class and constructed/primitive type from the first byte.
 * Both are computed lazily and cached. Equality and hashing use only the hex value.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toBytes

data class TlvTag (
        val value: HexString
) {

    /**
     * Decoded once and shared by both lazy properties, so the hex is not parsed again on each
     * access.
     */
    private val bytes: ByteArray by lazy { value.toBytes() }

    val tagClass: TagClass // bits number 7 and 8 of the first byte
            by lazy {
                if (bytes.isNotEmpty()) {
                    // The 0xC0 mask keeps only the top two bits. For example, first byte 0x9F
                    // gives 0x80. A value that matches no TagClass entry maps to UNKNOWN, as does
                    // an empty tag.
                    val value = (bytes[0].toInt() and 0xC0).toByte()
                    TagClass.values().firstOrNull { it.byte == value } ?: TagClass.UNKNOWN
                } else
                    TagClass.UNKNOWN
            }

    val type : TagType // bit number 6 of the first byte
            by lazy {
                if (bytes.isNotEmpty()) {
                    // The 0x20 mask isolates the constructed bit. For example, 0x9F gives 0x00 and
                    // 0x70 gives 0x20.
                    val value = (bytes[0].toInt() and 0x20).toByte()
                    TagType.values().firstOrNull { it.byte == value } ?: TagType.UNKNOWN
                } else
                    TagType.UNKNOWN
            }

    /**
     * The cached lazy fields are left out, so two tags built from equal hex values are always
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TlvTag) return false

        other as TlvTag

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return value.toString()
    }


}
