/*
 * Describes a rebate on one sale item as an immutable value that Gson and Simple XML both map
 * under the same names. UnitOfMeasure, Quantity and RebateLabel are child elements, while ItemID,
 * ProductCode and ItemAmount are attributes. Each property has both field and
 * constructor-parameter annotations, so Simple XML can build the data class through its
 * constructor.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Every property is optional and defaults to null, so missing input leaves that value null.
 * Quantity and itemAmount use BigDecimal to keep decimal digits exact.
 */
@Root(name = "SaleItemRebate")
data class RTRSaleItemRebate(

    @SerializedName("UnitOfMeasure")
    @field:Element(name = "UnitOfMeasure", required = false)
    @param:Element(name = "UnitOfMeasure", required = false)
    val unitOfMeasure: RTRUnitOfMeasure? = null,

    @SerializedName("Quantity")
    @field:Element(name = "Quantity", required = false)
    @param:Element(name = "Quantity", required = false)
    val quantity: BigDecimal? = null,

    @SerializedName("RebateLabel")
    @field:Element(name = "RebateLabel", required = false)
    @param:Element(name = "RebateLabel", required = false)
    val rebateLabel: String? = null,

    @SerializedName("ItemID")
    @field:Attribute(name = "ItemID", required = false)
    @param:Attribute(name = "ItemID", required = false)
    val itemId: Int? = null,

    @SerializedName("ProductCode")
    @field:Attribute(name = "ProductCode", required = false)
    @param:Attribute(name = "ProductCode", required = false)
    val productCode: String? = null,

    @SerializedName("ItemAmount")
    @field:Attribute(name = "ItemAmount", required = false)
    @param:Attribute(name = "ItemAmount", required = false)
    val itemAmount: BigDecimal? = null
)
