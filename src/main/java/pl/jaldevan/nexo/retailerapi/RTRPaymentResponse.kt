/*
 * Maps a payment response message to and from XML (Simple XML) and JSON (Gson) under the same
 * element names. Response, SaleData and POIData must be present in XML. The payment result and any
 * loyalty results may be missing, in which case they stay null.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Each name is repeated on the field and the constructor parameter so that Simple XML can build
 * this immutable class through its constructor. If a required element is missing, XML reading
 * fails.
 */
@Root(name = "PaymentResponse")
data class RTRPaymentResponse(
    @SerializedName("Response")
    @field:Element(name="Response", required = true)
    @param:Element(name="Response", required = true)
    val response: RTRResponse,

    @SerializedName("SaleData")
    @field:Element(name="SaleData", required = true)
    @param:Element(name="SaleData", required = true)
    val saleData: RTRSaleData,

    @SerializedName("POIData")
    @field:Element(name="POIData", required = true)
    @param:Element(name="POIData", required = true)
    val poiData: RTRPOIData,

    @SerializedName("PaymentResult")
    @field:Element(name = "PaymentResult", required = false)
    @param:Element(name = "PaymentResult", required = false)
    val paymentResult: RTRPaymentResult? = null,

    @SerializedName("LoyaltyResult")
    @field:ElementList(entry = "LoyaltyResult", inline = true, required = false)
    @param:ElementList(entry = "LoyaltyResult", inline = true, required = false)
    val loyaltyResult: List<RTRLoyaltyResult>? = null
)
