/*
 * Describes one sale line so that the same immutable object can be read and written both as JSON
 * through Gson and as XML through Simple XML. Every property is nullable, defaults to null and is
 * marked not required, so any subset of values may be present or missing. The first seven
 * properties map to child elements of SaleItem, and the last four map to attributes on SaleItem
 * itself. Each binding is declared on both the field and the constructor parameter, so Simple XML
 * can write from the fields and rebuild the object through the constructor.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor, so keys
 * missing from the input stay null.
 */
@Root(name = "SaleItem")
data class RTRSaleItem (

    @SerializedName("UnitOfMeasure")
    @field:Element(name = "UnitOfMeasure", required = false)
    @param:Element(name = "UnitOfMeasure", required = false)
    val unitOfMeasure: RTRUnitOfMeasure? = null,

    @SerializedName("Quantity")
    @field:Element(name = "Quantity", required = false)
    @param:Element(name = "Quantity", required = false)
    val quantity: String? = null,

    @SerializedName("UnitPrice")
    @field:Element(name = "UnitPrice", required = false)
    @param:Element(name = "UnitPrice", required = false)
    val unitPrice: BigDecimal? = null,

    @SerializedName("TaxCode")
    @field:Element(name = "TaxCode", required = false)
    @param:Element(name = "TaxCode", required = false)
    val taxCode: String? = null,

    @SerializedName("SaleChannel")
    @field:Element(name = "SaleChannel", required = false)
    @param:Element(name = "SaleChannel", required = false)
    val saleChannel: String? = null,

    @SerializedName("ProductLabel")
    @field:Element(name = "ProductLabel", required = false)
    @param:Element(name = "ProductLabel", required = false)
    val productLabel: String? = null,

    @SerializedName("AdditionalProductInfo")
    @field:Element(name = "AdditionalProductInfo", required = false)
    @param:Element(name = "AdditionalProductInfo", required = false)
    val additionalProductInfo: String? = null,

    @SerializedName("ItemID")
    @field:Attribute(name = "ItemID", required = false)
    @param:Attribute(name = "ItemID", required = false)
    val itemID: Int? = null,

    @SerializedName("ProductCode")
    @field:Attribute(name = "ProductCode", required = false)
    @param:Attribute(name = "ProductCode", required = false)
    val productCode: String? = null,

    @SerializedName("EanUpc")
    @field:Attribute(name = "EanUpc", required = false)
    @param:Attribute(name = "EanUpc", required = false)
    val eanUpc: String? = null,

    @SerializedName("ItemAmount")
    @field:Attribute(name = "ItemAmount", required = false)
    @param:Attribute(name = "ItemAmount", required = false)
    val itemAmount: BigDecimal? = null

)
