@file:JvmName("HexStringKt")

package io.mpos.shared.hexstring

private const val TAG = "HexString"

const val HEX_CHARS = "0123456789ABCDEF"

val HEX_CHARS_SET = HEX_CHARS.toSet()

fun bytes(string: String) = hex(string).toBytes()

/**
 * cuts the padding from a hex string. two characters = one byte padding.
 * To cut from front use [PaddingStyle.Front].
 * To cut from back use [PaddingStyle.Back].
 */
fun HexString.cutPadding(newLength: Int, style: PaddingStyle = PaddingStyle.Front): HexString = when (style) {
  // Front keeps the last newLength bytes, dropping leading ones.
  PaddingStyle.Front -> splitFromEnd(newLength).second
  PaddingStyle.Back  -> substringUpTo(newLength)
}

/**
 * Fits a String within the IntRange by adding padding or cutting the String if needed.
 * If the IntRange is empty, it is ignored (the String is returned as it is).
 */
fun HexString.fitIn(range: IntRange, padding: Byte, style: PaddingStyle = PaddingStyle.Front) = when {
  // Any empty range, such as 5..1, equals IntRange.EMPTY, so it returns this unchanged.
  range == IntRange.EMPTY -> this
  range.contains(length)  -> this
  // Too long is cut to range.last bytes and too short is padded to range.first bytes.
  length > range.last     -> cutPadding(range.last, style)
  else                    -> pad(range.first, padding, style)
}

fun hex(string: String): HexString = HexString.create(string) ?: throw IllegalArgumentException("Unable to create HexString from: '$string'")

/**
 * Returns `true` is this HexString is `null` or if it is empty
 */
fun HexString?.isNullOrEmpty(): Boolean = (this == null || isEmpty())

/**
 * Builds newLength minus length copies of b; a negative difference throws from ByteArray.
 */
fun HexString.pad(newLength: Int, b: Byte, style: PaddingStyle = PaddingStyle.Front) = with((newLength - length).let { ByteArray(it) { b } }.toHexString()) {
  when (style) {
    PaddingStyle.Front -> this + this@pad
    PaddingStyle.Back  -> this@pad + this
  }
}
