package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Predefined Content Data
 *
 * Pre-Defined Content to be sent to the POI
 *
 * @property referenceId In case of Pre-Defined Content, the equivalent code
 * shall be sent here.
 * @property language Pre-Defined Language Code
 * @constructor Create empty Rtr predefined content
 */
@Root(name = "PredefinedContent")
data class RTRPredefinedContent(
    @SerializedName("ReferenceID")
    @field:Attribute(name = "ReferenceID", required = false)
    @Attribute(name = "ReferenceID", required = false)
    val referenceId: String? = null,
    @SerializedName("Language")
    @field:Attribute(name = "Language", required = false)
    @Attribute(name = "Language", required = false)
    val language: String? = null
)
