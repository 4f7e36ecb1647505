/*
 * Maps the payment instrument part of a message to XML through Simple XML and to JSON through
 * Gson, using the same names in both. Every property is optional and null by default. CheckData
 * and MobileData are inline, so each list entry is a repeated child element with no wrapper, and
 * the instrument type is an attribute.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Field and param annotations must carry the same names, because Simple XML writes from the fields
 * and reads through the constructor parameters.
 */
@Suppress("unused")
@Root(name = "PaymentInstrumentData")
data class RTRPaymentInstrumentData (

	@field:Element(
			name = "CardData",
			required = false)
	@param:Element(
			name = "CardData",
			required = false)
	@field:SerializedName("CardData")
	val cardData: RTRCardData? = null,

	@field:ElementList(
			entry = "CheckData",
			inline = true,
			required = false)
	@param:ElementList(
			entry = "CheckData",
			inline = true,
			required = false)
	@field:SerializedName("CheckData")
	val checkData: List<RTRCheckData>? = null,

	@field:ElementList(
			entry = "MobileData",
			inline = true,
			required = false)
	@param:ElementList(
			entry = "MobileData",
			inline = true,
			required = false)
	@field:SerializedName("MobileData")
	val mobileData: List<RTRMobileData>? = null,

	@field:Attribute(
			name = "PaymentInstrumentType",
			required = false)
	@param:Attribute(
			name = "PaymentInstrumentType",
			required = false)
	@field:SerializedName("PaymentInstrumentType")
	val paymentInstrumentType: RTRPaymentInstrumentType? = null,

)
