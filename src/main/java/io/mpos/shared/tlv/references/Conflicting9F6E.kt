package io.mpos.shared.tlv.references

import io.mpos.shared.tlv.items.tag

/**
 * Four readings share 9F6E, and the generic and AmEx lengths differ (32 versus 4).
 */
object Conflicting9F6E {

    /**
     * 9F6E type Generic
     */
    val generic = GenericTlvReference(tag("9F6E"), TlvDataLength.Fixed(32))

    /**
     * 9F6E type Visa
     */
    val visa = Visa.FormFactorIndicator

    /**
     * 9F6E type Mastercard
     */
    val mastercard = Mastercard.ThirdPartyData

    /**
     * 9F6E type American Express
     */
    val amex = AmericanExpress.EnhancedContactlessReaderCapabilities

}
