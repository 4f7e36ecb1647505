/*
 * Nested immutable data classes describing a transaction to void. Every property except
 * localTimeZone has a default, so a caller can build one from the time zone alone and leave the
 * nested payment details at their defaults.
 */
package io.mpos.backend.api

data class VoidTransaction(val captured: Boolean = false,
                           val localTimeZone: String,
                           val paymentDetails: PaymentDetails = PaymentDetails()) {

    data class PaymentDetails(val maskedAccount: String? = null,
                              val maskedTrack2: String? = null,
                              val iccData: IccData = IccData(),
                              val customerVerification: CustomerVerification = CustomerVerification()) {
        /**
         * With no arguments, signature is null and type is "NONE".
         */
        data class CustomerVerification(val signature: String? = null,
                                        val type: String = "NONE")

        data class IccData(val arqc: String? = null)
    }
}
