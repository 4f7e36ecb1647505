/*
 * Models the acquirer details of a payment for Gson JSON and Simple XML, mixing attributes on the
 * PaymentAcquirerData element with nested child elements.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * MerchantID and AcquirerPOIID are required attributes and must be non-null when building;
 * AcquirerID is an optional attribute, while AcquirerTransactionID and ApprovalCode are optional
 * child elements, all defaulting to null when absent.
 */
@Root(name = "PaymentAcquirerData")
data class RTRPaymentAcquirerData(
    @SerializedName("MerchantID")
    @field:Attribute(name = "MerchantID", required = true)
    @param:Attribute(name = "MerchantID", required = true)
    val merchantId: String,
    @SerializedName("AcquirerPOIID")
    @field:Attribute(name = "AcquirerPOIID", required = true)
    @param:Attribute(name = "AcquirerPOIID", required = true)
    val acquirerPoiId: String,
    @SerializedName("AcquirerTransactionID")
    @field:Element(name = "AcquirerTransactionID", required = false)
    @param:Element(name = "AcquirerTransactionID", required = false)
    val acquuirerTransactionId: RTRAcquirerTransactionId? = null,
    @SerializedName("ApprovalCode")
    @field:Element(name = "ApprovalCode", required = false)
    @param:Element(name = "ApprovalCode", required = false)
    val approvalCode: String? = null,
    @SerializedName("AcquirerID")
    @field:Attribute(name = "AcquirerID", required = false)
    @param:Attribute(name = "AcquirerID", required = false)
    val acquirerId: String? = null,
)
