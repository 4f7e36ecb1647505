package io.mpos.shared.tlv.items

import io.mpos.shared.hexstring.HexString

/**
 * Data container of a constructed TLV item. This item contains children [subitems] and does not contain itself a
 * value for this TLV item.
 */
data class TlvConstructedItem(
        /**
         * The TLV item's tag
         */
        override val tag: TlvTag,
        /**
         * The children of this item
         */
        val subitems: List<TlvItem> = emptyList()) : TlvItem(tag) {

    constructor(
            /**
             * Value to parse as tag name
             */
            tagString: HexString,
            /**
             * The children of this item
             */
            subitems: List<TlvItem>) : this(TlvTag(tagString), subitems)

    /**
     * Children are compared in any order, so items that differ only in child order are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TlvConstructedItem) return false

        if (tag != other.tag) return false
        if (!subitems.contentEquals(other.subitems)) return false

        return true
    }

    override fun hashCode(): Int {
        // This hash ignores child order, matching equals.
        return 31 * tag.hashCode() + subitems.toSet().hashCode()
    }

    override fun toString(): String {
        return "TLVItem(tag=$tag subitems=$subitems)"
    }
}
