package io.mpos.shared.tlv.items

import io.mpos.shared.hexstring.HexString

/**
 * Data container of a primitively ([TagType.PRIMITIVE]) created TLV item. The item does not contains subitems
 * and contains a value for this TLV item.
 */
data class TlvPrimitiveItem(
        /**
         * The TLV item's tag
         */
        override val tag: TlvTag,
        /**
         * The value that this item contains for its tag.
         */
        val value: HexString = HexString.empty
) : TlvItem(tag) {

    constructor(
            /**
             * Value to parse as tag name
             */
            tagString: HexString,

            /**
             * The value that this item contains for its tag.
             */
            value: HexString) : this(TlvTag(tagString), value)

    /**
     * Values are compared as HexString, so the equality rules of HexString apply.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is TlvPrimitiveItem) return false

        if (tag != other.tag) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, so equal items always hash alike.
        return 31 * tag.hashCode() + value.hashCode()
    }

    override fun toString(): String {
        return "TLVItem(tag=$tag value=$value)"
    }
}
