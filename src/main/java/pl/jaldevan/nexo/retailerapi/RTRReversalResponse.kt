/*
 * Holds the reply to a reversal request, read from a ReversalResponse XML element or a JSON object
 * with matching names.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Only the response result is required. Sale data, POI data and the reversed amount default to
 * null, so a minimal reply needs just the Response child element.
 */
@Root(name = "ReversalResponse")
data class RTRReversalResponse(
    @SerializedName("Response")
    @field:Element(name = "Response", required = true)
    @Element(name = "Response", required = true)
    val response: RTRResponse,

    @SerializedName("SaleData")
    @field:Element(name = "SaleData", required = false)
    @Element(name = "SaleData", required = false)
    val saleData: RTRSaleData? = null,

    @SerializedName("POIData")
    @field:Element(name = "POIData", required = false)
    @Element(name = "POIData", required = false)
    val poiData: RTRPOIData? = null,

    @SerializedName("ReversedAmount")
    @field:Attribute(name = "ReversedAmount", required = false)
    @Attribute(name = "ReversedAmount", required = false)
    val reversedAmount: BigDecimal? = null
)
