/*
 * Immutable response-side amounts, bound to the XML element AmountsResp as attributes and to JSON
 * through Gson names. It mirrors the request shape. Here AuthorizedAmount is the one required
 * value, and Currency becomes optional.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Each property carries identical field and constructor-parameter annotations so Simple XML can
 * deserialize through the constructor. Every property except authorizedAmount defaults to null.
 * Data-class equality compares the BigDecimal amounts by scale as well as value.
 */
@Root(name = "AmountsResp")
data class RTRAmountsResp(
    @SerializedName("AuthorizedAmount")
    @field:Attribute(name = "AuthorizedAmount", required = true)
    @param:Attribute(name = "AuthorizedAmount", required = true)
    val authorizedAmount: BigDecimal,


    // Attributes
    @SerializedName("Currency")
    @field:Attribute(name = "Currency", required = false)
    @param:Attribute(name = "Currency", required = false)
    val currency: String? = null,


    @SerializedName("TotalRebatesAmount")
    @field:Attribute(name = "TotalRebatesAmount", required = false)
    @param:Attribute(name = "TotalRebatesAmount", required = false)
    val totalRebatesAmount: BigDecimal? = null,


    @SerializedName("TotalFeesAmount")
    @field:Attribute(name = "TotalFeesAmount", required = false)
    @param:Attribute(name = "TotalFeesAmount", required = false)
    val totalFeesAmount: BigDecimal? = null,


    // Cash back amount.
    @SerializedName("CashBackAmount")
    @field:Attribute(name = "CashBackAmount", required = false)
    @param:Attribute(name = "CashBackAmount", required = false)
    val cashBackAmount: BigDecimal? = null,


    // Tip amount.
    @SerializedName("TipAmount")
    @field:Attribute(name = "TipAmount", required = false)
    @param:Attribute(name = "TipAmount", required = false)
    val tipAmount: BigDecimal? = null
)
