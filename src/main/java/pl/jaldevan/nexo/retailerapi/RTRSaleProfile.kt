/*
 * Holds a sale profile that reads from and writes to JSON and XML. ServiceProfiles is a child
 * element kept as plain text, and GenericProfile is an attribute.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element

/**
 * Both properties default to null, so an empty profile is valid in either format.
 */
data class RTRSaleProfile(
    @SerializedName("ServiceProfiles")
    @field:Element(name = "ServiceProfiles", required = false)
    @param:Element(name = "ServiceProfiles", required = false)
    val serviceProfiles: String? = null,

    @SerializedName("GenericProfile")
    @field:Attribute(name = "GenericProfile", required = false)
    @param:Attribute(name = "GenericProfile", required = false)
    val genericProfile: RTRGenericProfile? = null
)
