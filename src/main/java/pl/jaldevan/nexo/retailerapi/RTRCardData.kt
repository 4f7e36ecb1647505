/*
 * Maps a card-data record to and from JSON, through Gson's serialized names, and XML, through
 * Simple XML annotations, using one immutable data class. Every property is nullable, defaults to
 * null and is marked not required, so an empty CardData element or an empty JSON object yields an
 * instance with all fields null. Each property carries the same Simple XML annotation on the field
 * and on the constructor parameter. Simple XML fills the constructor by matching the two, so a
 * renamed element or attribute must change in both places, and in the Gson name.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The first six properties are child elements and the last five are attributes of the CardData
 * tag. Every list is inline: each item is a repeated sibling element with no wrapper. Two
 * AllowedProductCode children, A and B, read as allowedProductCode = [A, B].
 */
@Root(name = "CardData")
data class RTRCardData(
  @field:SerializedName("ProtectedCardData")
  @field:Element(name = "ProtectedCardData", required = false)
  @param:Element(name = "ProtectedCardData", required = false)
  val protectedCardData: String? = null,

  @field:SerializedName("SensitiveCardData")
  @field:ElementList(entry = "SensitiveCardData", inline = true, required = false)
  @param:ElementList(entry = "SensitiveCardData", inline = true, required = false)
  val sensitiveCardData: List<RTRSensitiveCardData>? = null,

  @field:SerializedName("AllowedProductCode")
  @field:ElementList(entry = "AllowedProductCode", inline = true, required = false)
  @param:ElementList(entry = "AllowedProductCode", inline = true, required = false)
  val allowedProductCode: List<String>? = null,

  @field:SerializedName("AllowedProduct")
  @field:ElementList(entry = "AllowedProduct", inline = true, required = false)
  @param:ElementList(entry = "AllowedProduct", inline = true, required = false)
  val allowedProduct: List<RTRAllowedProduct>? = null,

  @field:SerializedName("PaymentToken")
  @field:ElementList(entry = "PaymentToken", inline = true, required = false)
  @param:ElementList(entry = "PaymentToken", inline = true, required = false)
  val paymentToken: List<RTRPaymentToken>? = null,

  @field:SerializedName("CustomerOrder")
  @field:ElementList(entry = "CustomerOrder", inline = true, required = false)
  @param:ElementList(entry = "CustomerOrder", inline = true, required = false)
  val customerOrder: List<RTRCustomerOrder>? = null,

  @field:SerializedName("PaymentBrand")
  @field:Attribute(name = "PaymentBrand", required = false)
  @param:Attribute(name = "PaymentBrand", required = false)
  val paymentBrand: String? = null,

  @field:SerializedName("MaskedPAN")
  @field:Attribute(name = "MaskedPAN", required = false)
  @param:Attribute(name = "MaskedPAN", required = false)
  val maskedPAN: String? = null,

  @field:SerializedName("PaymentAccountRef")
  @field:Attribute(name = "PaymentAccountRef", required = false)
  @param:Attribute(name = "PaymentAccountRef", required = false)
  val paymentAccountRef: String? = null,

  @field:SerializedName("EntryMode")
  @field:Attribute(name = "EntryMode", required = false)
  @param:Attribute(name = "EntryMode", required = false)
  val entryMode: RTREntryMode? = null,

  @field:SerializedName("CardCountryCode")
  @field:Attribute(name = "CardCountryCode", required = false)
  @param:Attribute(name = "CardCountryCode", required = false)
  val cardCountryCode: String? = null
)
