/*
 * Groups American Express references for tags 9F6D and 9F6E. Both use raw hex values and fixed
 * lengths. They also offer factory methods that build items with preset values through
 * tlvFromValue.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.tlv.items.tag

@Suppress("ClassName")
object AmericanExpress {

    object ContactlessReaderCapabilities : AbstractTlvReference<HexString>(
            tag("9F6D"),
            HexStringMapper,
            TlvDataLength.Fixed(1)
    ) {

        override val shortDescription: String = "AmericanExpress: Contactless Reader Capabilities"

        /**
         * Built through tlvFromValue, so the value goes through fitIn with the one-byte fixed
         * range.
         */
        fun emvAndMagstripeNoCvmRequired() = tlvFromValue(hex("C0"))

    }

    /**
     * Tag 9F6E is also used by other schemes; Conflicting9F6E lists this object as its amex entry.
     */
    object EnhancedContactlessReaderCapabilities : AbstractTlvReference<HexString>(
            tag("9F6E"),
            HexStringMapper,
            TlvDataLength.Fixed(4)
    ) {

        override val shortDescription: String = "AmericanExpress: Enhanced Contactless Reader Capabilities"

        fun offlinePinsAndSignature() = tlvFromValue(hex("D8A00000"))

        /**
         * Differs from offlinePinsAndSignature only in the second byte, E0 here instead of A0.
         */
        fun pinsAndSignature() = tlvFromValue(hex("D8E00000"))

    }

}
