/*
 * Authorization result data bound to the XML element AuthorizationResponse as child elements and
 * to JSON through Gson names. It carries an API key and optional connection settings: TMS id,
 * endpoint, port, suffix and two Datawire flags.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Plain class, not a data class, so equals is identity-based and apiKey's array contents are never
 * compared. ApiKey is required in XML, and a missing element fails deserialization. The Kotlin
 * type still permits null, for example from Gson. Gson writes the ByteArray as a JSON array of
 * numbers. All other properties default to null.
 */
@Root(name = "AuthorizationResponse")
class RTRAuthorizationResponse(
    @SerializedName("ApiKey")
    @field:Element(name = "ApiKey", required = true)
    @param:Element(name = "ApiKey", required = true)
    val apiKey: ByteArray?,


    @SerializedName("TmsId")
    @field:Element(name = "TmsId", required = false)
    @param:Element(name = "TmsId", required = false)
    val tmsId: String? = null,


    @SerializedName("Endpoint")
    @field:Element(name = "Endpoint", required = false)
    @param:Element(name = "Endpoint", required = false)
    val endpoint: String? = null,


    @SerializedName("Port")
    @field:Element(name = "Port", required = false)
    @param:Element(name = "Port", required = false)
    val port: Long? = null,


    @SerializedName("Suffix")
    @field:Element(name = "Suffix", required = false)
    @param:Element(name = "Suffix", required = false)
    val suffix: String? = null,


    @SerializedName("DatawireEnabled")
    @field:Element(name = "DatawireEnabled", required = false)
    @param:Element(name = "DatawireEnabled", required = false)
    val datawireEnabled: Boolean? = null,


    @SerializedName("AcquirerDatawireEnabled")
    @field:Element(name = "AcquirerDatawireEnabled", required = false)
    @param:Element(name = "AcquirerDatawireEnabled", required = false)
    val acquirerDatawireEnabled: Boolean? = null
)
