/*
 * Gives the unit and currency of a loyalty amount as optional XML attributes on LoyaltyAmount and
 * as JSON keys.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * If both attributes are absent, the element still parses and both properties stay null.
 */
@Root(name = "LoyaltyAmount")
data class RTRLoyaltyAmount(
    @field:SerializedName("LoyaltyUnit")
    @field:Attribute(name = "LoyaltyUnit", required = false)
    @param:Attribute(name = "LoyaltyUnit", required = false)
    val loyaltyUnit: RTRLoyaltyUnit? = null,

    @field:SerializedName("Currency")
    @field:Attribute(name = "Currency", required = false)
    @param:Attribute(name = "Currency", required = false)
    val currency: String? = null
)
