package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Each property carries Gson and Simple XML annotations under the same name, so JSON and XML use
 * identical keys. Both are optional and default to null.
 */
@Root(name = "TrackData")
data class RTRTrackData(
	@field:SerializedName("TrackNumb")
	@field:ElementList(entry = "TrackNumb", inline = true, required = false)
	@param:ElementList(entry = "TrackNumb", inline = true, required = false)
	val trackNumb: Int? = null,
	@field:SerializedName("TrackFormat")
	@field:ElementList(entry = "TrackFormat", inline = true, required = false)
	@param:ElementList(entry = "TrackFormat", inline = true, required = false)
	val trackFormat: String? = null
)
