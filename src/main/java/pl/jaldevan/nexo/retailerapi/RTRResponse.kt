/*
 * Holds the outcome of a request: a required Result attribute and an optional ErrorCondition
 * attribute. It can also carry an optional AdditionalResponse child element with free text.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element

/**
 * Both annotation copies are kept on each property, so XML reading and writing see the same names.
 */
data class RTRResponse(

    @SerializedName("Result")
    @field:Attribute(name = "Result")
    @Attribute(name = "Result")
    val result: RTRResultType,

    @SerializedName("ErrorCondition")
    @field:Attribute(name = "ErrorCondition", required = false)
    @Attribute(name = "ErrorCondition", required = false)
    val errorCondition: RTRErrorConditionType? = null,

    @SerializedName("AdditionalResponse")
    @field:Element(name = "AdditionalResponse", required = false)
    @Element(name = "AdditionalResponse", required = false)
    val additionalResponse: String? = null
)
