/*
 * Models a SponsoredMerchant element with four required attributes and an optional
 * MerchantAddress, mapped the same way for Simple XML and Gson.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "SponsoredMerchant")
data class RTRSponsoredMerchant (
    @param:Attribute(name = "MerchantName", required = true)
    @SerializedName("MerchantName")
    @field:Attribute(name = "MerchantName", required = true)
    val merchantName: String,

    @param:Attribute(name = "MerchantCountry", required = true)
    @SerializedName("MerchantCountry")
    @field:Attribute(name = "MerchantCountry", required = true)
    val merchantCountry: String,

    @param:Attribute(name = "MerchantCategoryCode", required = true)
    @SerializedName("MerchantCategoryCode")
    @field:Attribute(name = "MerchantCategoryCode", required = true)
    val merchantCategoryCode: String,

    @param:Attribute(name = "RegistrationID", required = true)
    @SerializedName("RegistrationID")
    @field:Attribute(name = "RegistrationID", required = true)
    val registrationID: String,

    @param:Attribute(name = "MerchantAddress", required = false)
    @SerializedName("MerchantAddress")
    @field:Attribute(name = "MerchantAddress", required = false)
    val merchantAddress: String? = null
)
