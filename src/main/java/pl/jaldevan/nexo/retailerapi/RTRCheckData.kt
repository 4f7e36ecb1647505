/*
 * Describes check details for both Gson and Simple XML. Each property carries a JSON name, a field
 * annotation that Simple XML reads when writing, and a matching constructor-parameter annotation
 * that it uses to build the immutable object when reading. The five lists become repeated child
 * elements, while the type code and the country are attributes of the CheckData element. Every
 * property is optional and defaults to null, so an empty CheckData element is accepted.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Because the lists are inline, two bank IDs appear as two sibling BankID elements directly under
 * CheckData, with no wrapping element. A missing entry name leaves its list null rather than
 * empty. The field and parameter annotations must name the same entry, or Simple XML cannot match
 * the constructor to the fields.
 */
@Root(name = "CheckData")
data class RTRCheckData(

        @field:SerializedName("BankID")
        @field:ElementList(inline = true, required = false, entry = "BankID")
        @param:ElementList(inline = true, required = false, entry = "BankID")
        val bankID: List<String>? = null,

        @field:SerializedName("AccountNumber")
        @field:ElementList(inline = true, required = false, entry = "AccountNumber")
        @param:ElementList(inline = true, required = false, entry = "AccountNumber")
        val accountNumber: List<String>? = null,

        @field:SerializedName("CheckNumber")
        @field:ElementList(inline = true, required = false, entry = "CheckNumber")
        @param:ElementList(inline = true, required = false, entry = "CheckNumber")
        val checkNumber: List<String>? = null,

        @field:SerializedName("TrackData")
        @field:ElementList(inline = true, required = false, entry = "TrackData")
        @param:ElementList(inline = true, required = false, entry = "TrackData")
        val trackData: List<RTRTrackData>? = null,

        @field:SerializedName("CheckCardNumber")
        @field:ElementList(inline = true, required = false, entry = "CheckCardNumber")
        @param:ElementList(inline = true, required = false, entry = "CheckCardNumber")
        val checkCardNumber: List<String>? = null,

        @field:SerializedName("TypeCode")
        @field:Attribute(name = "TypeCode", required = false)
        @param:Attribute(name = "TypeCode", required = false)
        val typeCode: RTRCheckTypeCode? = null,

        @field:SerializedName("Country")
        @field:Attribute(name = "Country", required = false)
        @param:Attribute(name = "Country", required = false)
        val country: String? = null

)
