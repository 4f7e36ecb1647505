@file:JvmName("TlvParserKt")

package io.mpos.shared.tlv.items

import io.mpos.shared.CommonResult
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toBytes

/**
 * The maximum number of bytes that a item's length byte may represent a length with.
 */
internal const val LENGTH_MAX_INTEGER_BYTES = 4

/**
 * Determines that the next byte indicates the number of bytes for the item's length byte length.
 */
internal const val LENGTH_CONSTRUCTED_FLAG_MASK = 0b10000000
/**
 * Length of the next byte for the length byte, after excluding [LENGTH_CONSTRUCTED_FLAG_MASK].
 */
internal const val LENGTH_BYTES_MASK = 0b01111111

/**
 * Bit masks to check which amount of bytes the TLV tag uses.
 */
internal const val TAG_SIZE_PRIMARY_MASK_ADD_SUBSEQUENT = 0b00011111

/**
 * Bit masks to check which amount of bytes the TLV tag uses.
 */
internal const val TAG_SIZE_CONSECUTIVE_MASK_ADD_SUBSEQUENT = 0b10000000

/**
 * Parse a TLV item tag from a hexadecimal [TlvTag] string, and the [value].
 */
fun tlvItem(tag: HexString, value: HexString): TlvItem = TlvPrimitiveItem(TlvTag(tag), value)

/**
 * Parse a single TLV item [String]. For a list of TLV items, use [tlvItems].
 */
fun tlvItem(tlvString: String) = tlvItem(hex(tlvString))

/**
 * Parse a single TLV item from a hexadecimal [hex] string, and the [value].
 */
fun tlvItem(tag: String, value: HexString) = tlvItem(hex(tag), value)

/**
 * Parse a single TLV item from a string, and the value in hexadecimal [String].
 */
fun tlvItem(tag: String, value: String) = tlvItem(hex(tag), hex(value))

/**
 * Parse a single TLV item from a hexadecimal [HexString]. For a list of TLV items, use [tlvItems].
 */
fun tlvItem(tlvString: HexString) = tlvItems(tlvString).first()

/**
 * Parse a list of TLV items from a hexadecimal [HexString].
 */
fun tlvItems(tlvString: HexString): List<TlvItem> {
    // Errors are rethrown as IllegalArgumentException, so these helpers suit inputs that are known
    // to be valid.
    return when (val parsed = TlvParser().parse(tlvString.toBytes())) {
        is CommonResult.Success -> parsed.value
        is CommonResult.Error -> throw IllegalArgumentException(parsed.error.message)
    }
}
