/*
 * Groups Mastercard TLV references. Each one is a singleton of AbstractTlvReference that pairs a
 * tag with a length rule and HexStringMapper, so values pass through as raw hex. Several of these
 * tags are also declared in Visa with other length rules.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.tlv.items.TlvPrimitiveItem
import io.mpos.shared.tlv.items.tag

object Mastercard {

    object TerminalRiskManagementData : AbstractTlvReference<HexString>(
            tag = tag("9F1D"),
            length = TlvDataLength.Ranged(IntRange(0x01, 0x08)),
            mapper = HexStringMapper
    ) {

        override val shortDescription: String = "Mastercard: Terminal Risk Management Data"

    }

    object MagstripeTrack2Data : AbstractTlvReference<HexString>(
            tag = tag("9F6B"),
            length = TlvDataLength.Ranged(IntRange(0, 19)),
            mapper = HexStringMapper
    ) {

        override val shortDescription: String = "Mastercard: Track 2 Data"

    }

    object MagstripeApplicationVersionNumberTerminal : AbstractTlvReference<HexString>(
            tag = tag("9F6D"),
            length = TlvDataLength.Fixed(0x02),
            mapper = HexStringMapper
    ) {

        override val shortDescription: String = "Mastercard: Magstripe Application Version Number"

        /**
         * Builds the item with the value 00 00 through tlvFromValue. HexStringMapper passes this
         * value unchanged, so it has the two bytes that Fixed(0x02) expects.
         */
        fun unused(): TlvPrimitiveItem = this.tlvFromValue(hex("0000"))

    }

    object MagstripeApplicationVersionNumberIcc : AbstractTlvReference<HexString>(
            tag = tag("9F6C"),
            length = TlvDataLength.Fixed(0x02),
            mapper = HexStringMapper
    ) {

        override val shortDescription: String = "Mastercard: M/Stripe Application version Number"

    }

    object Udol : AbstractTlvReference<HexString>(
            tag = tag("9F69"),
            length = TlvDataLength.Fixed(0x10),
            mapper = HexStringMapper
    ) {

        override val shortDescription: String = "Mastercard: UDOL"

    }

    object ThirdPartyData : AbstractTlvReference<HexString>(
            tag = tag("9F6E"),
            length = TlvDataLength.Flexible,
            mapper = HexStringMapper
    ) {
        override val shortDescription: String = "Mastercard: Third Party Data"
    }

}
