/*
 * Converts a HexString to bytes first, then reuses the ByteArray decoders for numbers and text.
 */
package io.mpos.shared.hexstring

import java.nio.charset.CharacterCodingException

/**
 * Malformed UTF-8 yields a fixed placeholder string instead of throwing.
 */
fun HexString.toAsciiString(): String = try {
  toBytes().decodeToString(throwOnInvalidSequence = true)
} catch (e: CharacterCodingException) {
  val error = "Failed to format input '${this.toPrettyString()}' to ASCII: $e"
  "<failed to format HexString as ASCII>"
}

fun HexString.toBCDInt(): Int = this.toBytes().toBCDInt()

fun HexString.toBCDLong(): Long = this.toBytes().toBCDLong()

fun HexString.toBytes() = ByteArray(length) { get(it) }

/**
 * Joins each part's bytes in order; no parts give an empty array.
 */
fun Iterable<HexString>.toBytes(): ByteArray {
  var result = ByteArray(0)

  for (part in this) {
    result += part.toBytes()
  }

  return result
}

/**
 * Null when the text has invalid characters or odd length.
 */
fun String.toHexString(): HexString? = HexString.create(this)

fun HexString.toInt(): Int = this.toBytes().toInt()
