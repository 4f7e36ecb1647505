/*
 * Describes a reversal request that can be carried as a ReversalRequest XML element or as a JSON
 * object, with the same names in both forms. The original POI transaction and the optional sale
 * data nest as child elements. The reason, start date, amounts and order details are flat
 * attributes. Properties that have defaults are optional in both forms.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Each property carries its Simple XML annotation twice. The field copy is used when writing the
 * object. The constructor-parameter copy lets the framework pass parsed values into the
 * constructor, since every property is a read-only val. Both copies must keep the same name and
 * required flag. If a required attribute or element is missing from the input, reading the XML
 * fails.
 */
@Root(name = "ReversalRequest")
data class RTRReversalRequest(
    @SerializedName("OriginalPOITransaction")
    @field:Element(name = "OriginalPOITransaction", required = true)
    @Element(name = "OriginalPOITransaction", required = true)
    val originalPoiTransaction: RTROriginalPOITransaction,

    @SerializedName("ReversalReason")
    @field:Attribute(name = "ReversalReason", required = true)
    @Attribute(name = "ReversalReason", required = true)
    val reversalReason: RTRReversalReason,

    @SerializedName("StartDate")
    @field:Attribute(name = "StartDate", required = true)
    @Attribute(name = "StartDate", required = true)
    val startDate: String,

    @SerializedName("ForecastedAmount")
    @field:Attribute(name = "ForecastedAmount", required = true)
    @Attribute(name = "ForecastedAmount", required = true)
    val forecastedAmount: BigDecimal,

    @SerializedName("SaleData")
    @field:Element(name = "SaleData", required = false)
    @Element(name = "SaleData", required = false)
    val saleData: RTRSaleData? = null,

    @SerializedName("ReversedAmount")
    @field:Attribute(name = "ReversedAmount", required = false)
    @Attribute(name = "ReversedAmount", required = false)
    val reversedAmount: BigDecimal? = null,

    @SerializedName("CustomerOrder")
    @field:Attribute(name = "CustomerOrder", required = false)
    @Attribute(name = "CustomerOrder", required = false)
    val customerOrder: String? = null,

    @SerializedName("CustomerOrderID")
    @field:Attribute(name = "CustomerOrderID", required = false)
    @Attribute(name = "CustomerOrderID", required = false)
    val customerOrderId: String? = null,

    @SerializedName("OpenOrderState")
    @field:Attribute(name = "OpenOrderState", required = false)
    @Attribute(name = "OpenOrderState", required = false)
    val openOrderState: Boolean? = null,

    @SerializedName("Currency")
    @field:Attribute(name = "Currency", required = false)
    @Attribute(name = "Currency", required = false)
    val currency: String? = null,


    @SerializedName("AdditionalInformation")
    @field:Attribute(name = "AdditionalInformation", required = false)
    @Attribute(name = "AdditionalInformation", required = false)
    val additionalInformation: String? = null
)
