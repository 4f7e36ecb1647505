/*
 * Defines the Discover view of tag 9F66 as four raw hex bytes. It uses the same tag and length as
 * ChinaUnionPay and differs only in its description.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.tlv.items.tag

object Discover {

    object TerminalTransactionQualifiers : AbstractTlvReference<HexString>(
            tag("9F66"),
            HexStringMapper,
            TlvDataLength.Fixed(4)
    ) {

        override val shortDescription: String = "Discover: Terminal Transaction Qualifiers"

    }

}
