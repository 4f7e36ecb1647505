/*
 * Records how a loyalty account was identified, with each value held as an attribute of
 * LoyaltyAccountID and as a JSON key of the same name.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * EntryMode and IdentificationType are required and have no defaults, so Simple XML rejects input
 * that lacks either one, and Kotlin callers must pass both.
 */
@Root(name = "LoyaltyAccountID")
data class RTRLoyaltyAccountID(
    @field:SerializedName("EntryMode")
    @field:Attribute(name = "EntryMode", required = true)
    @param:Attribute(name = "EntryMode", required = true)
    val entryMode: Any,

    @field:SerializedName("IdentificationType")
    @field:Attribute(name = "IdentificationType", required = true)
    @param:Attribute(name = "IdentificationType", required = true)
    val identificationType: Any,

    @field:SerializedName("IdentificationSupport")
    @field:Attribute(name = "IdentificationSupport", required = false)
    @param:Attribute(name = "IdentificationSupport", required = false)
    val identificationSupport: RTRIdentificationSupport? = null
)
