package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element

/**
 * Result is a required attribute, and ErrorCondition and AdditionalResponse may be omitted.
 */
data class RTRResponse(

    @SerializedName("Result")
    @Attribute(name = "Result")
    val result: RTRResultType,

    @SerializedName("ErrorCondition")
    @Attribute(name = "ErrorCondition", required = false)
    val errorCondition: RTRErrorConditionType? = null,

    @SerializedName("AdditionalResponse")
    @Element(name = "AdditionalResponse", required = false)
    val additionalResponse: String? = null
)
