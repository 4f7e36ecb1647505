package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * POI Terminal Data
 *
 * Information about the POI Terminal
 *
 * @property terminalEnvironment See [RTRTerminalEnvironment] for possible values.
 * @property poiSerialNumber POI Serial Number
 * @property poiCapabilities POI capabilities.
 * @property poiProfile See [RTRSaleProfile].
 * @constructor Create Rtr POI terminal data
 */
@Root(name = "POITerminalData")
data class RTRPoiTerminalData(
    @SerializedName("TerminalEnvironment")
    @field:Attribute(name = "TerminalEnvironment", required = true)
    @Attribute(name = "TerminalEnvironment", required = true)
    val terminalEnvironment: RTRTerminalEnvironment,
    @SerializedName("POISerialNumber")
    @field:Attribute(name = "POISerialNumber", required = true)
    @Attribute(name = "POISerialNumber", required = true)
    val poiSerialNumber: String,
    @SerializedName("POICapabilities")
    @field:Element(name = "POICapabilities", required = false)
    @Element(name = "POICapabilities", required = false)
    val poiCapabilities: String? = null,
    @SerializedName("POIProfile")
    @field:Element(name = "POIProfile", required = false)
    @Element(name = "POIProfile", required = false)
    val poiProfile: RTRSaleProfile? = null
)
