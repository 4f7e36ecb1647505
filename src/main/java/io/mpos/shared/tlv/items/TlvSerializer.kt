/*
 * Builds the byte encoding of TLV items as tag bytes, then a length field, then the value bytes.
 * Constructed items are encoded by first serializing every subitem recursively, so the parent's
 * length field covers the total size of its children. serializeToTlvHexBuffer serializes a list
 * and adds a two-byte length prefix in front of it.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toBytes
import io.mpos.shared.hexstring.toHexString
import io.mpos.shared.toByteArray
import io.mpos.shared.toVariableLengthByteArray

class TlvSerializer {

    /**
     * Lengths up to 0x7F fit in one byte. Larger lengths start with 0x80 OR-ed with the number of
     * bytes from toVariableLengthByteArray, and those bytes follow. For example, if that function
     * gives two bytes, the first byte is 0x82.
     */
    private fun serializedLength(length: Int): ByteArray {
        return if (length <= 0x7F)
            byteArrayOf(length.toByte())
        else {
            val bytes = length.toVariableLengthByteArray()
            byteArrayOf((0x80 or bytes.size).toByte()) + bytes
        }
    }

    /**
     * An item that is neither primitive nor constructed adds nothing, so the result is an empty
     * array.
     */
    fun serialize(item : TlvItem): ByteArray {
        var result = byteArrayOf()
        if (item is TlvPrimitiveItem) {
            val data = item.value.toBytes()
            result += item.tag.value.toBytes()
            result += serializedLength(data.size)
            result += data
        } else if (item is TlvConstructedItem) {
            // The children must be fully encoded before the length is written, because the length
            // field holds their total byte count.
            var data: ByteArray = byteArrayOf()
            item.subitems.forEach {
                data += serialize(it)
            }
            result += item.tag.value.toBytes()
            result += serializedLength(data.size)
            result += data
        }
        return result
    }

    fun serialize(items : Iterable<TlvItem>): ByteArray {
        var result = byteArrayOf()
        items.forEach { item ->
            result += serialize(item)
        }
        return result
    }

    /**
     * The prefix is serialized.length taken from the converted hex form, written as two bytes by
     * toByteArray(2) and then turned into hex text.
     */
    fun serializeToTlvHexBuffer(items: Iterable<TlvItem>): HexString {
        val serialized = serialize(items).toHexString()
        return hex(("" + (serialized.length.toByteArray(2).toHexString()) + serialized))
    }

}
