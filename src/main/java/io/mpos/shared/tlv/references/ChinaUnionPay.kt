/*
 * Defines the China UnionPay view of tag 9F66 as four raw hex bytes. Discover defines the same tag
 * and length, so firstItemIn finds the same item for both.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.tlv.items.tag

object ChinaUnionPay {

    object TerminalTransactionQualifiers : AbstractTlvReference<HexString>(
            tag("9F66"),
            HexStringMapper,
            TlvDataLength.Fixed(4)
    ) {

        override val shortDescription: String = "ChinaUnionPay: Terminal Transaction Qualifiers"

    }

}
