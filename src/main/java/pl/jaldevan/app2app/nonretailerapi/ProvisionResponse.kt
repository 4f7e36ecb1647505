/*
 * Carries the outcome of a provisioning call, mapped to JSON by Gson and to XML by Simple under
 * the same element names.
 */
package pl.jaldevan.app2app.nonretailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementMap

/**
 * Only Success is required; the terminal id and the extra key/value map may be absent, with Kotlin
 * defaults of null.
 */
data class ProvisionResponse(

        @SerializedName("Success")
        @field:Element(name = "Success", required = true)
        @param:Element(name = "Success", required = true)
        val success: Boolean,

        @SerializedName("ExternalTerminalId")
        @field:Element(name = "ExternalTerminalId", required = false)
        @param:Element(name = "ExternalTerminalId", required = false)
        val externalTerminalId: String? = null,

        @SerializedName("AdditionalProvisionResponseData")
        @field:ElementMap(name = "AdditionalProvisionResponseData", key = "key", value = "value", required = false)
        @param:ElementMap(name = "AdditionalProvisionResponseData", key = "key", value = "value", required = false)
        val additionalProvisionResponseData: Map<String, String>? = null)
