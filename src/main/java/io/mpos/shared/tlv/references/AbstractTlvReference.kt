/*
 * Base class for a typed view of one tag. It finds the first item with that tag in a list, and its
 * mapper converts between raw hex and a value of type V. The length setting limits how values are
 * written. Only primitive items produce data; a constructed item with a matching tag reads as
 * null.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.fitIn
import io.mpos.shared.tlv.items.TlvConstructedItem
import io.mpos.shared.tlv.items.TlvItem
import io.mpos.shared.tlv.items.TlvPrimitiveItem
import io.mpos.shared.tlv.items.TlvTag

abstract class AbstractTlvReference<V>(
        override val tag: TlvTag,
        val mapper: TlvMapper<V>,
        override val length: TlvDataLength = TlvDataLength.Flexible
): TlvReference {

    /**
     * Matching uses TlvTag equality, so only the tag's hex counts. Later items with the same tag
     * are ignored. A null list gives null.
     */
    override fun firstItemIn(items: Iterable<TlvItem>?): TlvItem? {
        return when (items) {
            null -> null
            else -> items.firstOrNull { it.tag == tag }
        }
    }

    fun firstRawDataIn(items: Iterable<TlvItem>?): HexString? {
        return when (val item: TlvItem? = firstItemIn(items)) {
            is TlvPrimitiveItem -> item.value
            is TlvConstructedItem -> null
            null -> null
        }
    }

    /**
     * The result can also be null when the mapper cannot decode the raw value.
     */
    fun firstValueIn(items: Iterable<TlvItem>?): V? {
        return when (val item: TlvItem? = firstItemIn(items)) {
            is TlvPrimitiveItem -> mapper.toValue(item.value)
            is TlvConstructedItem -> null
            null -> null
        }
    }

    /**
     * The raw data is used as given. Unlike tlvFromValue, it is not passed through fitIn.
     */
    override fun tlv(rawData: HexString): TlvPrimitiveItem = TlvPrimitiveItem(tag, rawData)

    /**
     * The mapped hex is passed to fitIn together with length.range and the mapper's padding byte.
     */
    fun tlvFromValue(value: V): TlvPrimitiveItem =
            TlvPrimitiveItem(tag, mapper.fromValue(value).fitIn(length.range, mapper.getPadding()))

    fun valueFromTlv(tlv: TlvPrimitiveItem): V? = mapper.toValue(tlv.value)

}
