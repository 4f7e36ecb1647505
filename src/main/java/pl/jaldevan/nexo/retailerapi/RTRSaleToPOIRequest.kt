/*
 * Models the outer SaleToPOIRequest envelope as one immutable object that Simple XML can read or
 * write as XML and Gson can map to JSON, using the same element and key names in both formats. It
 * holds a required MessageHeader and optional, nullable bodies for login, payment, abort, card
 * acquisition, reversal, reconciliation, authorization and transaction status requests. It also
 * holds an optional SecurityTrailer carried as a plain string.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Each property carries its Element annotation twice. The param form lets Simple XML build this
 * immutable data class through its constructor when reading, and the field form lets it locate the
 * value when writing. Only MessageHeader is required, so reading fails without it, while each
 * absent optional element keeps its null default; the class itself does not check how many bodies
 * are set.
 */
@Root(name = "SaleToPOIRequest")
data class RTRSaleToPOIRequest(
    @param:Element(name = "MessageHeader", required = true)
    @field:Element(name = "MessageHeader", required = true) @SerializedName("MessageHeader")
    val messageHeader: RTRMessageHeader,

    @param:Element(name = "SecurityTrailer", required = false)
    @field:Element(name = "SecurityTrailer", required = false) @SerializedName("SecurityTrailer")
    val securityTrailer: String? = null,

    @param:Element(name = "LoginRequest", required = false)
    @field:Element(name = "LoginRequest", required = false) @SerializedName("LoginRequest")
    val loginRequest: RTRLoginRequest? = null,
    @param:Element(name = "PaymentRequest", required = false)
    @field:Element(name = "PaymentRequest", required = false) @SerializedName("PaymentRequest")
    val paymentRequest: RTRPaymentRequest? = null,

    @param:Element(name = "AbortRequest", required = false)
    @field:Element(name = "AbortRequest", required = false) @SerializedName("AbortRequest")
    val abortRequest: RTRAbortRequest? = null,
    @param:Element(
        name = "CardAcquisitionRequest",
        required = false
    )
    @field:Element(
        name = "CardAcquisitionRequest",
        required = false
    ) @SerializedName("CardAcquisitionRequest")
    val cardAcquisitionRequest: RTRCardAcquisitionRequest? = null,
    @param:Element(name = "ReversalRequest", required = false)
    @field:Element(name = "ReversalRequest", required = false) @SerializedName("ReversalRequest")
    val reversalRequest: RTRReversalRequest? = null,
    @param:Element(
        name = "ReconciliationRequest",
        required = false
    )
    @field:Element(
        name = "ReconciliationRequest",
        required = false
    ) @SerializedName("ReconciliationRequest")
    val reconciliationRequest: RTRReconciliationRequest? = null,
    @param:Element(
        name = "AuthorizationRequest",
        required = false
    )
    @field:Element(
        name = "AuthorizationRequest",
        required = false
    ) @SerializedName("AuthorizationRequest")
    val authorizationRequest: RTRAuthorizationRequest? = null,
    @param:Element(
        name = "TransactionStatusRequest",
        required = false
    )
    @field:Element(
        name = "TransactionStatusRequest",
        required = false
    ) @SerializedName("TransactionStatusRequest")
    val transactionStatusRequest: RTRTransactionStatusRequest? = null
)
