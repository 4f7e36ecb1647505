/*
 * Provides tag(), which wraps hex text in a TlvTag, along with two private mask constants for the
 * class and type bits.
 */
@file:JvmName("TlvTagKt")

package io.mpos.shared.tlv.items

import io.mpos.shared.hexstring.hex

fun tag(string: String): TlvTag {
    return TlvTag(hex(string))
}

private const val TAG_CLASS_MASK = 0xC0

private const val TAG_TYPE_MASK = 0x20
