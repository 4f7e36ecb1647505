/*
 * An immutable payment record that keeps the scheme, verification method and card source (ICC or
 * NFC_ICC) next to the raw key-value data.
 */
package io.mpos.core.common.obfuscated

data class PaymentDetails2(
    val transactionId: String,
    val paymentScheme: String,
    val verificationMethod: String,
    val source: PaymentSource,
    val allData: Map<String, Any>
) {
    enum class PaymentSource { ICC, NFC_ICC }
}
