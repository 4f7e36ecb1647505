/*
 * Mirrors the request envelope for the SaleToPOIResponse message, mapping it to XML through Simple
 * XML and to JSON through Gson under identical names. It holds a required MessageHeader and
 * optional, nullable responses for login, payment, card acquisition, reversal, reconciliation,
 * authorization and transaction status. It also holds an optional SecurityTrailer kept as a raw
 * string, and it has no abort response property.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Constructor parameter annotations let Simple XML create this immutable class while reading a
 * reply, and the matching field annotations serve writing. Both copies keep the same name and
 * required flag so that they pair up. Reading fails without MessageHeader, whereas a missing
 * optional body stays null, so which kind of reply arrived shows only in which response property
 * is non-null.
 */
@Root(name = "SaleToPOIResponse")
data class RTRSaleToPOIResponse(
    @param:Element(name = "MessageHeader", required = true)
    @field:Element(name = "MessageHeader", required = true) @SerializedName("MessageHeader")
    val messageHeader: RTRMessageHeader,

    @param:Element(name = "LoginResponse", required = false)
    @field:Element(name = "LoginResponse", required = false) @SerializedName("LoginResponse")
    val loginResponse: RTRLoginResponse? = null,
    @param:Element(name = "PaymentResponse", required = false)
    @field:Element(name = "PaymentResponse", required = false) @SerializedName("PaymentResponse")
    val paymentResponse: RTRPaymentResponse? = null,
    @param:Element(
        name = "CardAcquisitionResponse",
        required = false
    )
    @field:Element(
        name = "CardAcquisitionResponse",
        required = false
    ) @SerializedName("CardAcquisitionResponse")
    val cardAcquisitionResponse: RTRCardAcquisitionResponse? = null,
    @param:Element(name = "ReversalResponse", required = false)
    @field:Element(name = "ReversalResponse", required = false) @SerializedName("ReversalResponse")
    val reversalResponse: RTRReversalResponse? = null,
    @param:Element(name = "SecurityTrailer", required = false)
    @field:Element(name = "SecurityTrailer", required = false) @SerializedName("SecurityTrailer")
    val securityTrailer: String? = null,
    @param:Element(
        name = "ReconciliationResponse",
        required = false
    )
    @field:Element(
        name = "ReconciliationResponse",
        required = false
    ) @SerializedName("ReconciliationResponse")
    val reconciliationResponse: RTRReconciliationResponse? = null,
    @param:Element(
        name = "AuthorizationResponse",
        required = false
    )
    @field:Element(
        name = "AuthorizationResponse",
        required = false
    ) @SerializedName("AuthorizationResponse")
    val authorizationResponse: RTRAuthorizationResponse? = null,
    @param:Element(
        name = "TransactionStatusResponse",
        required = false
    )
    @field:Element(
        name = "TransactionStatusResponse",
        required = false
    ) @SerializedName("TransactionStatusResponse")
    val transactionStatusResponse: RTRTransactionStatusResponse? = null
)
