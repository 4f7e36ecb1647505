/*
 * Models a payment transaction as nested data classes where every property defaults to an empty
 * string or empty nested object, allowing no-argument construction.
 */
package io.mpos.backend.api

data class Transaction(
    var groupIdentifier: String = "",
    var identifier: String = "",
    var status: String = "",
    var statusDetails: StatusDetails = StatusDetails(),
    var paymentDetails: PaymentDetails = PaymentDetails()
) {

    /**
     * Unlike Transaction and StatusDetails, this class and IccData use val properties, so changing
     * a value needs copy().
     */
    data class PaymentDetails(
        val scheme: String = "",
        val source: String = "",
        val maskedAccount: String = "",
        val cardholderName: String = "",
        val maskedTrack2: String = "",
        val additionalCustomerVerification: String = "",
        val iccData: IccData = IccData()
    ) {

        data class IccData(
            val arqc: String = "",
            val arpc: String = "",
            val aac: String = "",
            val tc: String = ""
        )
    }

    data class StatusDetails(
        var code: String = ""
    )
}
