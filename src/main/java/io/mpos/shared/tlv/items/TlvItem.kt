package io.mpos.shared.tlv.items

import io.mpos.shared.tlv.references.Emv

/**
 * Abstract generic TLV item providing access to the tag of this item.
 */
sealed class TlvItem(open val tag: TlvTag) {

    /**
     * Is the item [tag]'s tag class of type PRIVATE or is it considered sensitive data by mPOS?
     */
    fun isPrivateOrSensitive() = tag.tagClass == TagClass.PRIVATE || Emv.tagsWithSensitiveData.contains(tag)
}
