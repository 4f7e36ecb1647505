package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Holds at most one kind of repeated response. Every element is optional, so all three may be
 * null.
 */
@Root(name = "RepeatedResponseMessageBody")
class RTRRepeatedResponseMessageBody(

    @SerializedName("PaymentResponse")
    @Element(name = "PaymentResponse", required = false)
    val paymentResponse: RTRPaymentResponse? = null,

    @SerializedName("ReversalResponse")
    @Element(name = "ReversalResponse", required = false)
    val reversalResponse: RTRReversalResponse? = null,

    @SerializedName("CardAcquisitionResponse")
    @Element(name = "CardAcquisitionResponse", required = false)
    val cardAcquisitionResponse: RTRCardAcquisitionResponse? = null
)
