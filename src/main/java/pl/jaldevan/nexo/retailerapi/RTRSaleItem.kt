package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "SaleItem")
data class RTRSaleItem (

    @SerializedName("UnitOfMeasure")
    @field:Element(name = "UnitOfMeasure", required = false)
    @param:Element(name = "UnitOfMeasure", required = false)
    val unitOfMeasure: RTRUnitOfMeasure? = null,

    @SerializedName("Quantity")
    @field:ElementList(entry = "Quantity", inline = true, required = false)
    @param:ElementList(entry = "Quantity", inline = true, required = false)
    val quantity: String? = null,

    @SerializedName("UnitPrice")
    @field:ElementList(entry = "UnitPrice", inline = true, required = false)
    @param:ElementList(entry = "UnitPrice", inline = true, required = false)
    val unitPrice: BigDecimal? = null,

    @SerializedName("TaxCode")
    @field:ElementList(entry = "TaxCode", inline = true, required = false)
    @param:ElementList(entry = "TaxCode", inline = true, required = false)
    val taxCode: String? = null,

    @SerializedName("SaleChannel")
    @field:ElementList(entry = "SaleChannel", inline = true, required = false)
    @param:ElementList(entry = "SaleChannel", inline = true, required = false)
    val saleChannel: String? = null,

    @SerializedName("ProductLabel")
    @field:ElementList(entry = "ProductLabel", inline = true, required = false)
    @param:ElementList(entry = "ProductLabel", inline = true, required = false)
    val productLabel: String? = null,

    @SerializedName("AdditionalProductInfo")
    @field:ElementList(entry = "AdditionalProductInfo", inline = true, required = false)
    @param:ElementList(entry = "AdditionalProductInfo", inline = true, required = false)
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
    val itemAmount: Int? = null

)
