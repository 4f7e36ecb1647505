/*
 * Holds one customer order that maps to XML through Simple XML and to JSON through Gson, using the
 * same capitalised names for both. Every property is nullable and defaults to null, and every XML
 * mapping is marked not required, so an order missing any of these values still maps, with the
 * gaps left as null. Dates and ForecastedAmount stay as raw text; only CurrentAmount is parsed, as
 * a BigDecimal, so its text must be a valid decimal number.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Each XML annotation appears twice. The field-targeted copy marks the backing field that Simple
 * XML reads and writes. The untargeted copy sits on the constructor parameter, where Simple XML
 * matches it by name to build this immutable class through its constructor. AdditionalInformation
 * maps to a child element; every other property maps to an attribute of CustomerOrder.
 */
@Root(name = "CustomerOrder")
data class RTRCustomerOrder(
        @SerializedName("AdditionalInformation")
        @field:Element(
                name = "AdditionalInformation",
                required = false
        )
        @Element(
                name = "AdditionalInformation",
                required = false
        )
        val additionalInformation: String? = null,

        @SerializedName("CustomerOrderID")
        @field:Attribute(name = "CustomerOrderID", required = false)
        @Attribute(name = "CustomerOrderID", required = false)
        val customerOrderID: String? = null,

        @SerializedName("OpenOrderState")
        @field:Attribute(name = "OpenOrderState", required = false)
        @Attribute(name = "OpenOrderState", required = false)
        val openOrderState: Boolean? = null,

        @SerializedName("StartDate")
        @field:Attribute(name = "StartDate", required = false)
        @Attribute(name = "StartDate", required = false)
        val startDate: String? = null,

        @SerializedName("EndDate")
        @field:Attribute(name = "EndDate", required = false)
        @Attribute(name = "EndDate", required = false)
        val endDate: String? = null,

        @SerializedName("ForecastedAmount")
        @field:Attribute(name = "ForecastedAmount", required = false)
        @Attribute(name = "ForecastedAmount", required = false)
        val forecastedAmount: String? = null,

        @SerializedName("CurrentAmount")
        @field:Attribute(name = "CurrentAmount", required = false)
        @Attribute(name = "CurrentAmount", required = false)
        val currentAmount: BigDecimal? = null,

        @SerializedName("Currency")
        @field:Attribute(name = "Currency", required = false)
        @Attribute(name = "Currency", required = false)
        val currency: String? = null,

        @SerializedName("AccessedBy")
        @field:Attribute(name = "AccessedBy", required = false)
        @Attribute(name = "AccessedBy", required = false)
        val accessedBy: String? = null
)
