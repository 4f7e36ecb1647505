/*
 * Carries the outcome of a payment inside a payment response, and can be read and written as XML
 * through Simple XML and as JSON through Gson under the same names. Nested objects and repeated
 * entries are child elements. The payment type, the two flags, the customer language, the
 * authentication method and the reservation period are XML attributes on the PaymentResult element
 * itself. Every member is optional and defaults to null.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Each annotation pair repeats one name on the field and the constructor parameter, so that Simple
 * XML can fill this immutable class through its constructor. The two names must stay identical for
 * the parameter to be matched. The inline lists have no wrapper element: two CurrencyConversion
 * elements directly under PaymentResult become a two-item list, and none leaves the property null
 * rather than empty. Attributes hold only simple values, so the Boolean flags come from attribute
 * text such as OnlineFlag="true" and the reservation period from an integer string. Because every
 * parameter has a default, the class can be built with no arguments.
 */
@Root(name = "PaymentResult")
data class RTRPaymentResult(
    @SerializedName("PaymentInstrumentData")
    @field:Element(name="PaymentInstrumentData", required = false)
    @param:Element(name="PaymentInstrumentData", required = false)
    val paymentInstrumentData: RTRPaymentInstrumentData? = null,

    @SerializedName("AmountsResp")
    @field:Element(name="AmountsResp", required = false)
    @param:Element(name="AmountsResp", required = false)
    val amountsResp: RTRAmountsResp? = null,

    @SerializedName("CurrencyConversion")
    @field:ElementList(entry = "CurrencyConversion", inline = true, required = false)
    @param:ElementList(entry = "CurrencyConversion", inline = true, required = false)
    val currencyConversion: List<RTRCurrencyConversion>? = null,

    @SerializedName("CapturedSignature")
    @field:ElementList(entry = "CapturedSignature", inline = true, required = false)
    @param:ElementList(entry = "CapturedSignature", inline = true, required = false)
    val capturedSignature: List<RTRCapturedSignature>? = null,

    @SerializedName("ProtectedSignature")
    @field:ElementList(entry = "ProtectedSignature", inline = true, required = false)
    @param:ElementList(entry = "ProtectedSignature", inline = true, required = false)
    val protectedSignature: List<String>? = null,

    @SerializedName("AllowedProduct")
    @field:ElementList(entry = "AllowedProduct", inline = true, required = false)
    @param:ElementList(entry = "AllowedProduct", inline = true, required = false)
    val allowedProduct: List<String>? = null,

    @SerializedName("PaymentAcquirerData")
    @field:Element(name = "PaymentAcquirerData", required = false)
    @param:Element(name = "PaymentAcquirerData", required = false)
    val paymentAcquirerData: RTRPaymentAcquirerData? = null,

    @SerializedName("PaymentReceipt")
    @field:ElementList(entry = "PaymentReceipt", inline = true, required = false)
    @param:ElementList(entry = "PaymentReceipt", inline = true, required = false)
    val paymentReceipt: List<RTRPaymentReceipt>? = null,

    @SerializedName("PaymentType")
    @field:Attribute(name = "PaymentType", required = false)
    @param:Attribute(name = "PaymentType", required = false)
    val paymentType: RTRPaymentType? = null,

    @SerializedName("MerchantOverrideFlag")
    @field:Attribute(name = "MerchantOverrideFlag", required = false)
    @param:Attribute(name = "MerchantOverrideFlag", required = false)
    val merchantOverrideFlag: Boolean? = null,

    @SerializedName("CustomerLanguage")
    @field:Attribute(name = "CustomerLanguage", required = false)
    @param:Attribute(name = "CustomerLanguage", required = false)
    val customerLanguage: String? = null,

    @SerializedName("OnlineFlag")
    @field:Attribute(name = "OnlineFlag", required = false)
    @param:Attribute(name = "OnlineFlag", required = false)
    val onlineFlag: Boolean? = null,

    @SerializedName("AuthenticationMethod")
    @field:Attribute(name = "AuthenticationMethod", required = false)
    @param:Attribute(name = "AuthenticationMethod", required = false)
    val authenticationMethod: RTRAuthenticationMethod? = null,

    @SerializedName("AllowedReservationTimePeriod")
    @field:Attribute(name = "AllowedReservationTimePeriod", required = false)
    @param:Attribute(name = "AllowedReservationTimePeriod", required = false)
    val allowedReservationTimePeriod: Int? = null
)
