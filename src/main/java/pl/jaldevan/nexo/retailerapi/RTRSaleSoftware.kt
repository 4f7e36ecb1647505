/*
 * Describes the sale application as an immutable value that Gson maps to JSON and Simple XML maps
 * to XML attributes, with each property using the same wire name in both formats.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute

/**
 * The annotations sit on both the field and the constructor parameter so Simple XML can build the
 * object through this constructor. The first three attributes are required; the last two default
 * to null and may be absent.
 */
data class RTRSaleSoftware(
    @SerializedName("ApplicationName") @field:Attribute(name = "ApplicationName", required = true) @param:Attribute(name = "ApplicationName", required = true) val applicationName: String,
    @SerializedName("SoftwareVersion") @field:Attribute(name = "SoftwareVersion", required = true) @param:Attribute(name = "SoftwareVersion", required = true) val softwareVersion: String,
    @SerializedName("CertificationCode") @field:Attribute(name = "CertificationCode", required = true) @param:Attribute(name = "CertificationCode", required = true) val certificationCode: String,
    @SerializedName("ManufacturerID") @field:Attribute(name = "ManufacturerID", required = false) @param:Attribute(name = "ManufacturerID", required = false) val manufacturerID: String? = null,
    @SerializedName("ProviderIdentification") @field:Attribute(name = "ProviderIdentification", required = false) @param:Attribute(name = "ProviderIdentification", required = false) val providerIdentification: String? = null
)
