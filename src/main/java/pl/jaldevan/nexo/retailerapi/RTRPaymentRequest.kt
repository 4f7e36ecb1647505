/*
 * Maps a payment request to XML through Simple XML and to JSON through Gson. SaleData and
 * PaymentTransaction are required and have no defaults, so the constructor needs them and Simple
 * XML fails to read a message lacking either. PaymentData and LoyaltyData are optional, and
 * LoyaltyData entries are repeated child elements with no wrapper.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Field annotations drive writing and param annotations drive reading, so their names and required
 * settings must stay the same.
 */
@Root(name = "PaymentRequest")
data class RTRPaymentRequest (

	@field:Element(name = "SaleData", required = true)
	@param:Element(name = "SaleData", required = true)
	@field:SerializedName("SaleData")
	val saleData: RTRSaleData,

	@field:Element(name = "PaymentTransaction", required = true)
	@param:Element(name = "PaymentTransaction", required = true)
	@field:SerializedName("PaymentTransaction")
	val paymentTransaction: RTRPaymentTransaction,

	@field:Element(name = "PaymentData", required = false)
	@param:Element(name = "PaymentData", required = false)
	@field:SerializedName("PaymentData")
	val paymentData: RTRPaymentData? = null,

	@field:ElementList(entry = "LoyaltyData", inline = true, required = false)
	@param:ElementList(entry = "LoyaltyData", inline = true, required = false)
	@field:SerializedName("LoyaltyData")
	val loyaltyData: List<RTRLoyaltyData>? = null
)
