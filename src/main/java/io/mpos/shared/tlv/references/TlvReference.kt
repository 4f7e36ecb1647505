/*
 * Contract for a TLV field: a tag, a length rule, descriptions, building an item from raw hex, and
 * picking an item from an optional list. longDescription defaults to shortDescription.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.tlv.items.TlvItem
import io.mpos.shared.tlv.items.TlvTag

interface TlvReference {
    val tag: TlvTag
    val length: TlvDataLength

    val shortDescription: String
    val longDescription: String get() = shortDescription

    fun tlv(rawData: HexString): TlvItem

    fun firstItemIn(items: Iterable<TlvItem>?): TlvItem?
}
