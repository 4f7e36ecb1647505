/*
 * Carries the response being repeated, as one of three optional elements: payment, reversal or
 * card acquisition. Each is emitted only when non-null.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Nothing here requires exactly one response to be set, so callers must check each member for
 * null. It is not a data class, so equality is by reference.
 */
@Root(name = "RepeatedResponseMessageBody")
class RTRRepeatedResponseMessageBody(

    @SerializedName("PaymentResponse")
    @field:Element(name = "PaymentResponse", required = false)
    @Element(name = "PaymentResponse", required = false)
    val paymentResponse: RTRPaymentResponse? = null,

    @SerializedName("ReversalResponse")
    @field:Element(name = "ReversalResponse", required = false)
    @Element(name = "ReversalResponse", required = false)
    val reversalResponse: RTRReversalResponse? = null,

    @SerializedName("CardAcquisitionResponse")
    @field:Element(name = "CardAcquisitionResponse", required = false)
    @Element(name = "CardAcquisitionResponse", required = false)
    val cardAcquisitionResponse: RTRCardAcquisitionResponse? = null
)
