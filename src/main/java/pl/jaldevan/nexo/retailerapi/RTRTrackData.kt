/*
 * Maps a TrackData element to and from JSON through Gson and XML through Simple XML.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Both child elements are optional, so an absent one leaves its property at the null default.
 */
@Root(name = "TrackData")
data class RTRTrackData(
	@field:SerializedName("TrackNumb")
	@field:Element(name = "TrackNumb", required = false)
	@param:Element(name = "TrackNumb", required = false)
	val trackNumb: Int? = null,
	@field:SerializedName("TrackFormat")
	@field:Element(name = "TrackFormat", required = false)
	@param:Element(name = "TrackFormat", required = false)
	val trackFormat: String? = null
)
