/*
 * Describes a loyalty account as a nested LoyaltyAccountID element plus a LoyaltyBrand XML
 * attribute, while Gson reads both as JSON keys.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "LoyaltyAccount")
data class RTRLoyaltyAccount(
    @field:SerializedName("LoyaltyAccountID")
    @field:Element(name = "LoyaltyAccountID", required = false)
    @param:Element(name = "LoyaltyAccountID", required = false)
    val loyaltyAccountId: RTRLoyaltyAccountID? = null,

    @field:SerializedName("LoyaltyBrand")
    @field:Attribute(name = "LoyaltyBrand", required = false)
    @param:Attribute(name = "LoyaltyBrand", required = false)
    val loyaltyBrand: String? = null
)
