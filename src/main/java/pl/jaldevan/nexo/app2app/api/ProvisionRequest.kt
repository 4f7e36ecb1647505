/*
 * Describes a provisioning request that can be written and read both as XML with Simple XML and as
 * JSON with Gson, using the same PascalCase names in both formats. Every property is nullable,
 * defaults to null and is marked required = false, so a missing element or key leaves the property
 * null instead of causing a failure, and an empty ProvisionRequest() is valid.
 */
package pl.jaldevan.nexo.app2app.api

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementMap
import org.simpleframework.xml.Root

/**
 * Each annotation appears on both the constructor parameter and the backing field because Simple
 * XML fills immutable data classes through constructor parameters when reading and uses fields
 * when writing, so the two sets of names must match; Gson reads only the field-targeted
 * SerializedName. AdditionalProvisionData becomes a map element whose entries carry key and value
 * children, and null map values are allowed.
 */
@Root(name = "ProvisionRequest")
data class ProvisionRequest(@param:Element(name = "TechnicalUserName", required = false)
                            @field:Element(name = "TechnicalUserName", required = false)
                            @field:SerializedName("TechnicalUserName") val technicalUserName: String? = null,
                            @param:Element(name = "TechnicalUserPassword", required = false)
                            @field:Element(name = "TechnicalUserPassword", required = false)
                            @field:SerializedName("TechnicalUserPassword") val technicalUserPassword: String? = null,
                            @param:Element(name = "AllianceCode", required = false)
                            @field:Element(name = "AllianceCode", required = false)
                            @field:SerializedName("AllianceCode") val allianceCode: String? = null,
                            @param:Element(name = "MID", required = false)
                            @field:Element(name = "MID", required = false)
                            @field:SerializedName("MID") val mID: Long? = null,
                            @param:Element(name = "StoreID", required = false)
                            @field:Element(name = "StoreID", required = false)
                            @field:SerializedName("StoreID") val storeID: String? = null,
                            @param:Element(name = "ClientID", required = false)
                            @field:Element(name = "ClientID", required = false)
                            @field:SerializedName("ClientID") val clientId: String? = null,
                            @param:Element(name = "ProvisionType", required = false)
                            @field:Element(name = "ProvisionType", required = false)
                            @field:SerializedName("ProvisionType") val provisionType: String? = null,
                            @param:ElementMap(key = "key", name = "AdditionalProvisionData", required = false, value = "value")
                            @field:ElementMap(key = "key", name = "AdditionalProvisionData", required = false, value = "value")
                            @field:SerializedName("AdditionalProvisionData") val additionalProvisionData: Map<String, String?>? = null
)
