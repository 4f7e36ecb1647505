/*
 * Translates card-reading sources between the PaymentDetailsSource enum and the internal
 * PaymentDetails2.PaymentSource, with each public method passing straight to a private when-based
 * converter. Only the forward direction can fail; the reverse has a result for every input.
 */
package io.mpos.core.common.obfuscated

import io.mpos.paymentdetails.PaymentDetailsSource

object PaymentDetailsSourceMapper {
    /**
     * Throws NotImplementedError rather than returning a fallback, so a MANUAL or QR_CODE source,
     * or null, aborts the caller; only ICC and NFC_ICC return a value.
     */
    fun toSourceType(source: PaymentDetailsSource?): PaymentDetails2.PaymentSource {
        return convertToSourceType(source)
    }

    /**
     * Total over PaymentDetails2.PaymentSource, so this direction never throws; a round trip from
     * ICC or NFC_ICC returns the same value.
     */
    fun toPaymentDetailsSource(source: PaymentDetails2.PaymentSource): PaymentDetailsSource {
        return convertToPaymentDetailsSource(source)
    }

    // Only the chip sources (contact and contactless) have a counterpart; everything else is unsupported
    private fun convertToSourceType(source: PaymentDetailsSource?): PaymentDetails2.PaymentSource {
        // Covers every constant plus null with no else branch, so adding a PaymentDetailsSource
        // constant stops compilation until it gets a branch here.
        return when (source) {
            null -> throw NotImplementedError()
            PaymentDetailsSource.ICC -> PaymentDetails2.PaymentSource.ICC
            PaymentDetailsSource.MAGNETIC_STRIPE -> throw NotImplementedError()
            PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK -> throw NotImplementedError()
            PaymentDetailsSource.MANUAL -> throw NotImplementedError()
            PaymentDetailsSource.UNKNOWN -> throw NotImplementedError()
            PaymentDetailsSource.NFC_ICC -> PaymentDetails2.PaymentSource.NFC_ICC
            PaymentDetailsSource.NFC_MAGSTRIPE -> throw NotImplementedError()
            PaymentDetailsSource.QR_CODE -> throw NotImplementedError()
            PaymentDetailsSource.BARCODE -> throw NotImplementedError()
        }
    }

    private fun convertToPaymentDetailsSource(source: PaymentDetails2.PaymentSource): PaymentDetailsSource {
        // This when also has no else branch, so a new PaymentSource constant must get a mapping
        // here before the code compiles.
        return when (source) {
            PaymentDetails2.PaymentSource.ICC -> PaymentDetailsSource.ICC
            PaymentDetails2.PaymentSource.NFC_ICC -> PaymentDetailsSource.NFC_ICC
        }
    }
}
