/*
 * Describes the conditions of a transaction, read and written as JSON through Gson or as XML
 * through Simple XML. The four list properties become repeated child elements, and the five scalar
 * properties become attributes of the TransactionConditions element. Every property is optional,
 * with a null default. Each XML annotation appears on both the field and the constructor
 * parameter, so Simple XML can build this immutable object through its constructor when reading.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Inline lists have no wrapping element. For example, two allowed payment brands appear as two
 * sibling AllowedPaymentBrand elements directly inside TransactionConditions. A list that is
 * absent is read as null, so callers must handle null apart from an empty list.
 */
@Root(name = "TransactionConditions")
data class RTRTransactionConditions(
	@field:SerializedName("AllowedPaymentBrand")
	@field:ElementList(entry = "AllowedPaymentBrand", inline = true, required = false)
	@param:ElementList(entry = "AllowedPaymentBrand", inline = true, required = false)
	val allowedPaymentBrand: List<String>? = null,
	@field:SerializedName("AcquirerID")
	@field:ElementList(entry = "AcquirerID", inline = true, required = false)
	@param:ElementList(entry = "AcquirerID", inline = true, required = false)
	val acquirerID: List<String>? = null,
	@field:SerializedName("AllowedLoyaltyBrand")
	@field:ElementList(entry = "AllowedLoyaltyBrand", inline = true, required = false)
	@param:ElementList(entry = "AllowedLoyaltyBrand", inline = true, required = false)
	val allowedLoyaltyBrand: List<String>? = null,
	@field:SerializedName("ForceEntryMode")
	@field:ElementList(entry = "ForceEntryMode", inline = true, required = false)
	@param:ElementList(entry = "ForceEntryMode", inline = true, required = false)
	val forceEntryMode: List<RTRForceEntryMode>? = null,
    @field:SerializedName("DebitPreferredFlag")
	@field:Attribute(name = "DebitPreferredFlag", required = false)
	@param:Attribute(name = "DebitPreferredFlag", required = false)
	val debitPreferredFlag: Boolean? = null,
    @field:SerializedName("LoyaltyHandling")
	@field:Attribute(name = "LoyaltyHandling", required = false)
	@param:Attribute(name = "LoyaltyHandling", required = false)
	val loyaltyHandling: RTRLoyaltyHandling? = null,
    @field:SerializedName("CustomerLanguage")
	@field:Attribute(name = "CustomerLanguage", required = false)
	@param:Attribute(name = "CustomerLanguage", required = false)
	val customerLanguage: String? = null,
    @field:SerializedName("ForceOnlineFlag")
	@field:Attribute(name = "ForceOnlineFlag", required = false)
	@param:Attribute(name = "ForceOnlineFlag", required = false)
	val forceOnlineFlag: Boolean? = null,
    @field:SerializedName("MerchantCategoryCode")
	@field:Attribute(name = "MerchantCategoryCode", required = false)
	@param:Attribute(name = "MerchantCategoryCode", required = false)
	val merchantCategoryCode: String? = null
)
