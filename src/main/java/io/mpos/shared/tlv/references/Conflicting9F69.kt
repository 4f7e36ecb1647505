package io.mpos.shared.tlv.references

import io.mpos.shared.tlv.items.tag

/**
 * Tag 9F69 means different things per scheme, so callers pick the reading that fits the card.
 */
object Conflicting9F69 {

    /**
     * 9F69 type Generic
     */
    val generic = GenericTlvReference(tag("9F69"), TlvDataLength.Fixed(16))

    /**
     * 9F69 type Visa
     */
    val visa = Visa.CardAuthenticationRelatedData

    /**
     * 9F69 type Mastercard
     */
    val mastercard = Mastercard.Udol

}
