/*
 * Decodes BER-style TLV bytes recursively: parse reads one tag, one length and that many value
 * bytes from a shared ByteBuffer, and repeats until the buffer is used up. The value bytes of a
 * constructed tag are passed back into parse to build its children, so nesting depth follows the
 * data. Every failure comes back as a CommonResult.Error holding a TlvError and ends the whole
 * parse, so no partial list is returned. Leading zero bytes are skipped once at the start of each
 * parse call, nested calls included.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.CommonResult
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toBytes
import io.mpos.shared.hexstring.toHexString
import io.mpos.shared.hexstring.toInt
import io.mpos.shared.tlv.ByteBuffer
import io.mpos.shared.tlv.items.TagType.CONSTRUCTED
import io.mpos.shared.tlv.items.TagType.PRIMITIVE
import io.mpos.shared.tlv.items.TagType.UNKNOWN

/**
 * Parses TLV byte buffers into a hierarchy of [TlvItem]s.
 */
class TlvParser {

    /**
     * Takes exactly length bytes before checking the tag type, so a short buffer is reported
     * first. An UNKNOWN type becomes an error, and an error from a nested parse is returned
     * unchanged.
     */
    private fun assembleItem(buffer: ByteBuffer, length: Int, tag: TlvTag): CommonResult<TlvItem, TlvError> {
        val item = buffer.next(length) ?: return CommonResult.Error(TlvError("There are not enough bytes in buffer"))
        val parsedItem = when (tag.type) {
            UNKNOWN -> return CommonResult.Error(TlvError("Unknown type of tag, cannot assemble the item"))
            PRIMITIVE -> TlvPrimitiveItem(tag, item.toHexString())
            CONSTRUCTED -> {
                when (val parseResult = parse(item)) {
                    is CommonResult.Success -> TlvConstructedItem(tag, parseResult.value)
                    is CommonResult.Error -> return parseResult
                }
            }
        }
        return CommonResult.Success(parsedItem)
    }

    private fun parseItemLength(buffer: ByteBuffer): CommonResult<Int, TlvError> {
        val first = buffer.next() ?: return CommonResult.Error(TlvError("TLV Item should have a length byte[s]"))

        var length: Int = first.toInt()
        // Short form: when bit 8 is clear the byte is the length itself, e.g. 0x05 gives 5.
        if (length and LENGTH_CONSTRUCTED_FLAG_MASK == 0) return CommonResult.Success(length)

        // Long form: toInt sign-extends, but the mask keeps only the low seven bits, so 0x82 means
        // 2 following bytes, and 0x82 0x01 0x00 yields 256.
        val nbBytes = length and LENGTH_BYTES_MASK
        if (nbBytes > LENGTH_MAX_INTEGER_BYTES) return CommonResult.Error(TlvError("Length byte exceed $LENGTH_MAX_INTEGER_BYTES" +
                " bytes valueFrom"))
        if (!buffer.hasMore(nbBytes)) {
            return CommonResult.Error(TlvError("Wrong length byte valueFrom"))
        }

        length = 0
        var i = 0
        // A first byte of 0x80 gives nbBytes 0, so the loop is skipped and the length is 0.
        while (nbBytes > 0 && i++ < nbBytes) {
            length = length shl 8
            // length bytes are unsigned
            length = length or (buffer.next()!!.toInt() and 0xFF)
        }

        return CommonResult.Success(length)
    }

    private fun parseNextItem(buffer: ByteBuffer): CommonResult<TlvItem, TlvError> {
        return when (val tagResult = parseNextTag(buffer)) {
            is CommonResult.Success -> {
                val tag = tagResult.value
                when (val lengthResult = parseItemLength(buffer)) {
                    is CommonResult.Success -> assembleItem(buffer, lengthResult.value, tag)
                    is CommonResult.Error -> lengthResult
                }
            }
            is CommonResult.Error -> tagResult
        }
    }

    /**
     * The tag runs past its first byte only when that byte's low five bits are all ones, then for
     * as long as each added byte has bit 8 set; e.g. 9F 02 reads two bytes and 5F 81 01 reads
     * three.
     */
    private fun parseNextTag(buffer: ByteBuffer): CommonResult<TlvTag, TlvError> {
        val first = buffer.next() ?: return CommonResult.Error(TlvError("Byte buffer is empty"))
        val bytes = mutableListOf(first)
        // check if we need to read the second byte
        if (first.toInt() and TAG_SIZE_PRIMARY_MASK_ADD_SUBSEQUENT == TAG_SIZE_PRIMARY_MASK_ADD_SUBSEQUENT) {
            var addByte: Byte
            do {
                addByte = buffer.next() ?: return CommonResult.Error(TlvError("Byte buffer is empty, missing subsequent byte"))
                bytes += addByte
            } while (addByte.toInt() and TAG_SIZE_CONSECUTIVE_MASK_ADD_SUBSEQUENT == TAG_SIZE_CONSECUTIVE_MASK_ADD_SUBSEQUENT)
        }
        return CommonResult.Success(TlvTag(bytes.toByteArray().toHexString()))
    }

    fun parse(hexString: HexString) = parse(hexString.toBytes())

    /**
     * Parses TLV byte buffers into a hierarchy of [TlvItem]s.
     */
    fun parse(bytes: ByteArray): CommonResult<List<TlvItem>, TlvError> {

        val items: MutableList<TlvItem> = mutableListOf()
        val buffer = ByteBuffer(bytes)

        buffer.skipHeadZeros()

        // empty buffer means no items, but is still valid, thus multiple TLV's can be added to a buffer when they
        // don't contain data regardless.
        if (buffer.isEmpty()) return CommonResult.Success(items)

        // Each pass consumes at least one tag byte, so the loop ends. Zero bytes that come after
        // the first item are read as tags, not skipped.
        do {
            when (val nextItemResult = parseNextItem(buffer)) {
                is CommonResult.Success -> items += nextItemResult.value
                is CommonResult.Error -> return nextItemResult
            }
        } while (!buffer.isEmpty())

        return CommonResult.Success(items)
    }

    /**
     * Parses a TLV hex buffer, prefixed with its length, into a hierarchy of [TlvItem]s.
     */
    fun parseAsTlvHexBuffer(hexString: HexString): CommonResult<List<TlvItem>, TlvError> {
        // The two-unit prefix is decoded as an integer and must equal rest.length exactly before
        // the remainder is parsed.
        if (hexString.length < 2) return CommonResult.Error(TlvError( "HexString is too short to parse as a Tlv hex buffer: $hexString"))

        val (value, rest) = hexString.splitFromStart(2)
        val size = value.toBytes().toInt()
        if (rest.length != size) return CommonResult.Error(TlvError(
                "Length field does not match the measured length: $size != ${rest.length}, for hex string: $hexString"
        ))

        return parse(rest.toBytes())
    }
}
