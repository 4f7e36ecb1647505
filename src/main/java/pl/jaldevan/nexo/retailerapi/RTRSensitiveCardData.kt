/*
 * Carries card data for a SensitiveCardData XML element or its JSON form; every field is nullable
 * with a null default, so XML parsing accepts an element that has none of them.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(name = "SensitiveCardData")
data class RTRSensitiveCardData (
    @param:ElementList(inline = true, required = false, entry = "TrackData")
    @SerializedName("TrackData")
    @field:ElementList(inline = true, required = false, entry = "TrackData")
    val trackData: List<String>? = null,

    @param:Attribute(name = "PAN", required = false)
    @SerializedName("PAN")
    @field:Attribute(name = "PAN", required = false)
    val PAN: String? = null,

    @param:Attribute(name = "CardSeqNumb", required = false)
    @SerializedName("CardSeqNumb")
    @field:Attribute(name = "CardSeqNumb", required = false)
    val cardSeqNumb: String? = null,

    @param:Attribute(name = "ExpiryDate", required = false)
    @SerializedName("ExpiryDate")
    @field:Attribute(name = "ExpiryDate", required = false)
    val expiryDate: String? = null
)
