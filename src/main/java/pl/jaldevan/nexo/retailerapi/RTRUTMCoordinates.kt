/*
 * Holds a position as UTM zone, easting and northing text, mapped to XML child elements and JSON
 * keys of the same names.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * All three elements are optional, so a missing one leaves its property null; values are kept as
 * strings and are not checked as numbers.
 */
@Root(name = "UTMCoordinates")
data class RTRUTMCoordinates(
    @field:SerializedName("UTMZone") @field:Element(name = "UTMZone", required = false) @Element(name = "UTMZone", required = false) val utMZone: String? = null,
    @field:SerializedName("UTMEastward") @field:Element(name = "UTMEastward", required = false) @Element(name = "UTMEastward", required = false) val utMEastward: String? = null,
    @field:SerializedName("UTMNorthward") @field:Element(name = "UTMNorthward", required = false) @Element(name = "UTMNorthward", required = false) val utMNorthward: String? = null
)
