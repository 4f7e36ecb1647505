/*
 * Wraps the optional set of forced entry modes for a card acquisition request.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Each ForceEntryMode repeats inline under this element, and when none are sent the list stays
 * null rather than empty.
 */
@Root(name = "CardAcquisitionTransaction")
data class RTRCardAcquisitionTransaction(
    @field:ElementList(entry = "ForceEntryMode", inline = true, required = false)
    @param:ElementList(entry = "ForceEntryMode", inline = true, required = false)
    @SerializedName("ForceEntryMode") val forceEntryMode: List<RTRForceEntryMode>? = null
)
