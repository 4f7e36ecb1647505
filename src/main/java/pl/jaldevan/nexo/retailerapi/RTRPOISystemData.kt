/*
 * Models POISystemData for both Gson JSON and Simple XML, mapping each property to the same
 * element name in each format.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Every child is optional and defaults to null, so an empty POISystemData still deserializes;
 * param annotations let Simple fill the immutable vals through the constructor.
 */
@Root(name = "POISystemData")
data class RTRPOISystemData(
    @SerializedName("DateTime")
    @field:Element(name = "DateTime", required = false)
    @param:Element(name = "DateTime", required = false)
    val dateTime: String? = null,
    @SerializedName("POISoftware")
    @field:Element(name = "POISoftware", required = false)
    @param:Element(name = "POISoftware", required = false)
    val poiSoftware: RTRSaleSoftware? = null,
    @SerializedName("POITerminalData")
    @field:Element(name = "POITerminalData", required = false)
    @param:Element(name = "POITerminalData", required = false)
    val poiTerminalData: RTRPoiTerminalData? = null,
    @SerializedName("POIStatus")
    @field:Element(name = "POIStatus", required = false)
    @param:Element(name = "POIStatus", required = false)
    val poiStatus: RTRPoiStatus? = null,
)
