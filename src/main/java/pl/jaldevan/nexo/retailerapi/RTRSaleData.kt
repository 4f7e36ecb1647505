/*
 * Maps a sale's data to one object that can be read and written both as JSON, through Gson's
 * SerializedName names, and as XML, through Simple XML annotations. The XML root is a SaleData
 * element. Single values and nested objects go through the constructor, and every property is
 * nullable and defaults to null, so an empty SaleData element or an empty JSON object gives an
 * instance with every property null. Each property carries both a field annotation and a matching
 * param annotation. Simple XML uses the field annotations when it writes. When it reads, it builds
 * the immutable data class through this constructor, so the name in each param annotation has to
 * match its field annotation.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Plain strings such as OperatorID and ShiftNumber, and TokenRequestedType, are attributes on
 * SaleData; the other properties are child elements. The lists are inline, so they are written as
 * repeated sibling elements with no wrapper element: two terminals give two SaleTerminalData
 * elements directly under SaleData. Because of required = false, a missing attribute or element
 * leaves that property null instead of failing the read.
 */
@Root(name = "SaleData")
data class RTRSaleData(

  @field:SerializedName("SaleTransactionID")
  @field:Element(name = "SaleTransactionID", required = false)
  @param:Element(name = "SaleTransactionID", required = false)
  val saleTransactionID: RTRSaleTransactionID? = null,

  @field:SerializedName("SaleTerminalData")
  @field:ElementList(entry = "SaleTerminalData", inline = true, required = false)
  @param:ElementList(entry = "SaleTerminalData", inline = true, required = false)
  val saleTerminalData: List<RTRSaleTerminalData>? = null,

  @field:SerializedName("SponsoredMerchant")
  @field:ElementList(entry = "SponsoredMerchant", inline = true, required = false)
  @param:ElementList(entry = "SponsoredMerchant", inline = true, required = false)
  val sponsoredMerchant: List<RTRSponsoredMerchant>? = null,

  @field:SerializedName("SaleToPOIData")
  @field:ElementList(entry = "SaleToPOIData", inline = true, required = false)
  @param:ElementList(entry = "SaleToPOIData", inline = true, required = false)
  val saleToPOIData: List<String>? = null,

  @field:SerializedName("SaleToAcquirerData")
  @field:ElementList(entry = "SaleToAcquirerData", inline = true, required = false)
  @param:ElementList(entry = "SaleToAcquirerData", inline = true, required = false)
  val saleToAcquirerData: List<String>? = null,

  @field:SerializedName("SaleToIssuerData")
  @field:ElementList(entry = "SaleToIssuerData", inline = true, required = false)
  @param:ElementList(entry = "SaleToIssuerData", inline = true, required = false)
  val saleToIssuerData: List<RTRSaleToIssuerData>? = null,

  @field:SerializedName("OperatorID")
  @field:Attribute(name = "OperatorID", required = false)
  @param:Attribute(name = "OperatorID", required = false)
  val operatorId: String? = null,

  @field:SerializedName("OperatorLanguage")
  @field:Attribute(name = "OperatorLanguage", required = false)
  @param:Attribute(name = "OperatorLanguage", required = false)
  val operatorLanguage: String? = null,

  @field:SerializedName("ShiftNumber")
  @field:Attribute(name = "ShiftNumber", required = false)
  @param:Attribute(name = "ShiftNumber", required = false)
  val shiftNumber: String? = null,

  @field:SerializedName("SaleReferenceID")
  @field:Attribute(name = "SaleReferenceID", required = false)
  @param:Attribute(name = "SaleReferenceID", required = false)
  val saleReferenceID: String? = null,

  @field:SerializedName("TokenRequestedType")
  @field:Attribute(name = "TokenRequestedType", required = false)
  @param:Attribute(name = "TokenRequestedType", required = false)
  val tokenRequestedType: RTRTokenRequestedType? = null,

  @field:SerializedName("CustomerOrderID")
  @field:Attribute(name = "CustomerOrderID", required = false)
  @param:Attribute(name = "CustomerOrderID", required = false)
  val customerOrderID: String? = null,

  @field:SerializedName("CustomerOrderReq")
  @field:ElementList(entry = "CustomerOrderReq", inline = true, required = false)
  @param:ElementList(entry = "CustomerOrderReq", inline = true, required = false)
  val customerOrderReq: List<RTRCustomerOrderReq>? = null
)
