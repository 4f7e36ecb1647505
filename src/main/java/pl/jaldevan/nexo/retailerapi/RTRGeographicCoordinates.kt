/*
 * Latitude and longitude kept as optional strings, with the same key names in JSON (Gson) and XML
 * (Simple XML).
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Either coordinate may be missing from the XML and is then left null.
 */
@Root(name= "GeographicCoordinates")
data class RTRGeographicCoordinates(
    @SerializedName("Latitude")
    @field:Element(name="Latitude", required = false)
    @Element(name="Latitude", required = false)
    val latitude: String? = null,

    @SerializedName("Longitude")
    @field:Element(name = "Longitude", required = false)
    @Element(name = "Longitude", required = false)
    val longitude: String? = null
)
