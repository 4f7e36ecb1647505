/*
 * Groups Visa TLV references. Each one pairs a tag with a length rule and HexStringMapper, so
 * values stay raw hex.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.tlv.items.tag

object Visa {

    object TerminalTransactionQualifiers : AbstractTlvReference<HexString>(
            tag = tag("9F66"),
            length = TlvDataLength.Fixed(0x04),
            mapper = HexStringMapper
    ) {
        override val shortDescription: String = "Visa: Terminal Transaction Qualifiers (TTQ)"
    }

    object ReaderRiskParameterRecord : AbstractTlvReference<HexString>(
            tag = tag("DF6B"),
            length = TlvDataLength.Fixed(0x04),
            mapper = HexStringMapper
    ) {
        override val shortDescription: String = "Visa: Reader Risk Parameter Record "
    }

    object FormFactorIndicator : AbstractTlvReference<HexString>(
            tag = tag("9F6E"),
            length = TlvDataLength.Fixed(0x04),
            mapper = HexStringMapper
    ) {
        override val shortDescription: String = "Visa: Form Factor Indicator"
    }

    object CardTransactionQualifier : AbstractTlvReference<HexString>(
            tag = tag("9F6C"),
            length = TlvDataLength.Fixed(0x02),
            mapper = HexStringMapper
    ) {
        override val shortDescription: String = "Visa: Card Transaction Qualifiers (CTQ)"
    }

    object CardAuthenticationRelatedData : AbstractTlvReference<HexString>(
            tag = tag("9F69"),
            length = TlvDataLength.Ranged(IntRange(0x07, 0x10)),
            mapper = HexStringMapper
    ) {
        override val shortDescription: String = "Visa: Card Authentication Related Data"
    }

    object CardCvmLimit : AbstractTlvReference<HexString>(
            tag = tag("9F6B"),
            length = TlvDataLength.Flexible,
            mapper = HexStringMapper
    ) {
        override val shortDescription: String = "Visa: Card CVM Limit"
    }

    object CustomerExclusiveData : AbstractTlvReference<HexString>(
            tag = tag("9F7C"),
            length = TlvDataLength.Ranged(IntRange(0x01, 0x20)),
            mapper = HexStringMapper
    ) {
        override val shortDescription: String = "Visa: Customer Exclusive Data"
    }

}
