/*
 * Wraps the single required Provisioned flag, mapped under the same name for both JSON and XML.
 */
package pl.jaldevan.app2app.nonretailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element

data class ProvisionStatusResponse(

        @SerializedName("Provisioned")
        @field:Element(name = "Provisioned", required = true)
        @param:Element(name = "Provisioned", required = true)
        val provisioned: Boolean)
