package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Instalment, CustomerOrder and PaymentInstrumentData are inline lists, so each entry appears as a
 * repeated element directly under PaymentData with no wrapping list element. If none are present
 * the list stays null rather than becoming empty. RequestedValidityDate is a single optional
 * element holding a String, unlike the list fields. PaymentType and
 * SplitPaymentFlag are optional attributes on PaymentData itself.
 */
@Root(name = "PaymentData")
data class RTRPaymentData(
    @SerializedName("CardAcquisitionReference")
    @field:Element(name = "CardAcquisitionReference", required = false)
    @param:Element(name = "CardAcquisitionReference", required = false)
    val cardAcquisitionReference: RTRCardAcquisitionReference? = null,
    @SerializedName("RequestedValidityDate")
    @field:Element(name = "RequestedValidityDate", required = false)
    @param:Element(name = "RequestedValidityDate", required = false)
    val requestedValidityDate: String? = null,
    @SerializedName("Instalment")
    @field:ElementList(entry = "Instalment", inline = true, required = false)
    @param:ElementList(entry = "Instalment", inline = true, required = false)
    val instalment: List<RTRInstalment>? = null,
    @SerializedName("CustomerOrder")
    @field:ElementList(entry = "CustomerOrder", inline = true, required = false)
    @param:ElementList(entry = "CustomerOrder", inline = true, required = false)
    val customerOrder: List<RTRCustomerOrder>? = null,
    @SerializedName("PaymentInstrumentData")
    @field:ElementList(entry = "PaymentInstrumentData", inline = true, required = false)
    @param:ElementList(entry = "PaymentInstrumentData", inline = true, required = false)
    val paymentInstrumentData: List<RTRPaymentInstrumentData>? = null,
    @SerializedName("PaymentType")
    @field:Attribute(name = "PaymentType", required = false)
    @param:Attribute(name = "PaymentType", required = false)
    val paymentType: RTRPaymentType? = null,
    @SerializedName("SplitPaymentFlag")
    @field:Attribute(name = "SplitPaymentFlag", required = false)
    @param:Attribute(name = "SplitPaymentFlag", required = false)
    val splitPaymentFlag: Boolean? = null,
)
