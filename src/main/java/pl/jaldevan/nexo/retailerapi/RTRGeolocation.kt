/*
 * Collects any number of geographic and UTM coordinate entries under one Geolocation element, for
 * both Gson and Simple XML.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Inline lists put each entry directly inside Geolocation as a repeated child, with no wrapper
 * element; a list missing from the input stays null, not empty.
 */
@Root(name = "Geolocation")
data class RTRGeolocation(

    @SerializedName("GeographicCoordinates")
    @field:ElementList(entry ="GeographicCoordinates", inline = true, required = false)
    @ElementList(entry ="GeographicCoordinates", inline = true, required = false)
    val geographicCoordinates: List<RTRGeographicCoordinates>? = null,

    @SerializedName("UTMCoordinates")
    @field:ElementList(entry = "UTMCoordinates", inline = true, required = false)
    @ElementList(entry = "UTMCoordinates", inline = true, required = false)
    val utMCoordinates: List<RTRUTMCoordinates>? = null
)
