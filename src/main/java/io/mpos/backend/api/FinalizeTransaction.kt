/*
 * Immutable nested data describing a transaction to finalize; only localTimeZone lacks a default,
 * so it alone must be supplied.
 */
package io.mpos.backend.api

data class FinalizeTransaction(
    val captured: Boolean = false,
    val localTimeZone: String,
    val paymentDetails: PaymentDetails = PaymentDetails()

) {
    data class PaymentDetails(
        val maskedAccount: String = "",
        val maskedTrack2: String = "",
        val iccData: IccData = IccData(),
        val customerVerification: CustomerVerification = CustomerVerification()
    ) {
        data class IccData(
            val tc: String = ""
        )

        data class CustomerVerification(
            val signature: String? = null,
            val type: String = "NONE"
        )
    }
}
