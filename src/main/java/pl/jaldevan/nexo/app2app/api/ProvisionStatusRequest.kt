/*
 * Carries a single optional value that is written as the Timestamp element in XML and the
 * Timestamp key in JSON, and it defaults to null.
 */
package pl.jaldevan.nexo.app2app.api

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "ProvisionStatusRequest")
data class ProvisionStatusRequest(
        @Element(name = "Timestamp", required = false)
        @field:Element(name = "Timestamp", required = false)
        @SerializedName("Timestamp")
        val technicalUserName: String? = null
)
