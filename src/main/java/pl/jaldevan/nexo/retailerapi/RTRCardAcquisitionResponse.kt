/*
 * Models the card acquisition reply, which bundles the result with the sale and POI data, all
 * three required in XML.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * A reply missing Response, SaleData or POIData fails to deserialize from XML, so code holding an
 * instance can read all three properties without null checks.
 */
@Root(name = "CardAcquisitionResponse")
data class RTRCardAcquisitionResponse(
    @field:Element(name = "Response", required = true) @SerializedName("Response")
    @param:Element(name = "Response", required = true)
    val response: RTRResponse,
    @field:Element(name = "SaleData", required = true) @SerializedName("SaleData")
    @param:Element(name = "SaleData", required = true)
    val saleData: RTRSaleData,
    @field:Element(name = "POIData", required = true) @SerializedName("POIData")
    @param:Element(name = "POIData", required = true)
    val poiData: RTRPOIData
)
