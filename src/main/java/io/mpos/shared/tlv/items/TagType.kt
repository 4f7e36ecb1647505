package io.mpos.shared.tlv.items

import io.mpos.shared.b

/**
 * Possible types of TLV items, determining if the TLV tag value should be parsed further as children of the item or
 * if it is a primitive single value for the TLV tag.
 */
enum class TagType(val byte: Byte) {

    /**
     * Matches no single bit pattern; the parser rejects tags of this type when assembling an item.
     */
    UNKNOWN(0xFF.b()),

    PRIMITIVE(0b00000000.b()),

    /**
     * Bit 6 of the first tag byte marks a tag whose value holds nested TLV items.
     */
    CONSTRUCTED(0b00100000.b())
}
