package io.mpos.shared.tlv.references

import io.mpos.shared.tlv.items.tag

/**
 * The same tag 9F6C decodes differently per scheme; the generic reading is fixed at two bytes.
 */
object Conflicting9F6C {

    /**
     * 9F6C type Generic
     */
    val generic = GenericTlvReference(tag("9F6C"), TlvDataLength.Fixed(2))

    /**
     * 9F6C type Visa
     */
    val visa = Visa.CardTransactionQualifier

    /**
     * 9F6C type Mastercard
     */
    val mastercard = Mastercard.MagstripeApplicationVersionNumberIcc

}
