/*
 * Describes the provisioning input (technical user name and password, alliance code, MID, store
 * and client IDs, plus free-form extras) so that Gson can map it to JSON and Simple XML can map it
 * to XML under the same element names. Each XML annotation appears twice, on the backing field and
 * on the constructor parameter, so Simple can both write from the fields and build this immutable
 * data class through its constructor.
 */
package pl.jaldevan.app2app.nonretailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementMap

/**
 * The first five elements are marked required for XML; ClientID and AdditionalProvisionData may be
 * absent, with Kotlin defaults of null, and the map is written as key/value entry pairs.
 */
data class ProvisionData(

        @SerializedName("TechnicalUserName")
        @field:Element(name = "TechnicalUserName", required = true)
        @param:Element(name = "TechnicalUserName", required = true)
        val technicalUserName: String?,

        @SerializedName("TechnicalUserPassword")
        @field:Element(name = "TechnicalUserPassword", required = true)
        @param:Element(name = "TechnicalUserPassword", required = true)
        val technicalUserPassword: String?,

        @SerializedName("AllianceCode")
        @field:Element(name = "AllianceCode", required = true)
        @param:Element(name = "AllianceCode", required = true)
        val allianceCode: String?,

        @SerializedName("MID")
        @field:Element(name = "MID", required = true)
        @param:Element(name = "MID", required = true)
        val mId: Long?,

        @SerializedName("StoreID")
        @field:Element(name = "StoreID", required = true)
        @param:Element(name = "StoreID", required = true)
        val storeId: String?,

        @SerializedName("ClientID")
        @field:Element(name = "ClientID", required = false)
        @param:Element(name = "ClientID", required = false)
        val clientId: String? = null,

        @SerializedName("AdditionalProvisionData")
        @field:ElementMap(name = "AdditionalProvisionData", key = "key", value = "value", required = false)
        @param:ElementMap(name = "AdditionalProvisionData", key = "key", value = "value", required = false)
        val additionalProvisionData: Map<String, String>? = null)
