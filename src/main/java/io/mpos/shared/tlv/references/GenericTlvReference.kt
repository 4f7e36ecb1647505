/*
 * A raw-hex reference for any tag, with a default description built from the tag. Conflicting
 * objects use it for the scheme-neutral reading of a shared tag.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.tlv.items.TlvTag

class GenericTlvReference(
        tag: TlvTag,
        length: TlvDataLength = TlvDataLength.Flexible,
        override val shortDescription: String = "Generic reference for tag $tag"
) : AbstractTlvReference<HexString>(tag, HexStringMapper, length)
