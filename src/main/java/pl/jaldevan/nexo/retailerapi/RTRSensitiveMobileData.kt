/*
 * Describes a SensitiveMobileData element whose MSISDN attribute is required while IMSI and IMEI
 * may be absent; msisdn has no default, so code that builds one must always supply it.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "SensitiveMobileData")
data class RTRSensitiveMobileData (
    @param:Attribute(name = "MSISDN", required = true)
    @SerializedName("MSISDN")
    @field:Attribute(name = "MSISDN", required = true)
    val msisdn: String,

    @param:Attribute(name = "IMSI", required = false)
    @SerializedName("IMSI")
    @field:Attribute(name = "IMSI", required = false)
    val imsi: String? = null,

    @param:Attribute(name = "IMEI", required = false)
    @SerializedName("IMEI")
    @field:Attribute(name = "IMEI", required = false)
    val imei: String? = null
)
