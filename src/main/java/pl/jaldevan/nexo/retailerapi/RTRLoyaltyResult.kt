/*
 * Data holder for a loyalty result, bound to JSON through Gson SerializedName and to XML through
 * Simple XML annotations. CurrentBalance is an attribute of the LoyaltyResult element, while the
 * account, amount, acquirer data and rebates are child elements. Every part is optional and
 * defaults to null, so an empty LoyaltyResult element still parses.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Each property carries the same annotation on both the field and the constructor parameter,
 * because Simple XML builds this immutable data class through its constructor by matching the
 * parameter annotations.
 */
@Root(name = "LoyaltyResult")
data class RTRLoyaltyResult(
    @field:SerializedName("LoyaltyAccount")
    @field:Element(name = "LoyaltyAccount", required = false)
    @param:Element(name = "LoyaltyAccount", required = false)
    val loyaltyAccount: RTRLoyaltyAccount? = null,

    @field:SerializedName("LoyaltyAmount")
    @field:Element(name = "LoyaltyAmount", required = false)
    @param:Element(name = "LoyaltyAmount", required = false)
    val loyaltyAmount: RTRLoyaltyAmount? = null,

    @field:SerializedName("LoyaltyAcquirerData")
    @field:Element(name = "LoyaltyAcquirerData", required = false)
    @param:Element(name = "LoyaltyAcquirerData", required = false)
    val loyaltyAcquirerData: RTRLoyaltyAcquirerData? = null,

    @field:SerializedName("Rebates")
    @field:Element(name = "Rebates", required = false)
    @param:Element(name = "Rebates", required = false)
    val rebates: RTRRebates? = null,

    @field:SerializedName("CurrentBalance")
    @field:Attribute(name = "CurrentBalance", required = false)
    @param:Attribute(name = "CurrentBalance", required = false)
    val currentBalance: BigDecimal? = null
)
