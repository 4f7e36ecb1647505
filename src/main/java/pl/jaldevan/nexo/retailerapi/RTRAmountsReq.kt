/*
 * Immutable request-side amounts, bound to the XML element AmountsReq through Simple XML and to
 * JSON keys through Gson. Each value is an XML attribute, not a child element. The field
 * annotations drive serialization. The matching constructor-parameter annotations let Simple XML
 * build the immutable vals through the constructor. Currency is the only required attribute, and a
 * document without it fails to deserialize. Every amount defaults to null and is omitted when
 * absent.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Being a data class, equality compares BigDecimal with equals, which is scale-sensitive. So two
 * requests with 10.0 and 10.00 differ. Keep the field and param annotation names identical, or
 * constructor injection cannot match them.
 */
@Root(name = "AmountsReq")
data class RTRAmountsReq(
    @SerializedName("Currency")
    @field:Attribute(name = "Currency", required = true)
    @param:Attribute(name = "Currency", required = true)
    val currency: String,


    // Attributes
    // The requested amount.
    @SerializedName("RequestedAmount")
    @field:Attribute(name = "RequestedAmount", required = false)
    @param:Attribute(name = "RequestedAmount", required = false)
    val requestedAmount: BigDecimal? = null,


    // Cashback amount.
    @SerializedName("CashBackAmount")
    @field:Attribute(name = "CashBackAmount", required = false)
    @param:Attribute(name = "CashBackAmount", required = false)
    val cashBackAmount: BigDecimal? = null,


    // Tip amount.
    @SerializedName("TipAmount")
    @field:Attribute(name = "TipAmount", required = false)
    @param:Attribute(name = "TipAmount", required = false)
    val tipAmount: BigDecimal? = null,


    // Paid amount.
    @SerializedName("PaidAmount")
    @field:Attribute(name = "PaidAmount", required = false)
    @param:Attribute(name = "PaidAmount", required = false)
    val paidAmount: BigDecimal? = null,


    // Minimum amount to deliver.
    @SerializedName("MinimumAmountToDeliver")
    @field:Attribute(name = "MinimumAmountToDeliver", required = false)
    @param:Attribute(name = "MinimumAmountToDeliver", required = false)
    val minimumAmountToDeliver: BigDecimal? = null,


    // Maximum cash back amount.
    @SerializedName("MaximumCashBackAmount")
    @field:Attribute(name = "MaximumCashBackAmount", required = false)
    @param:Attribute(name = "MaximumCashBackAmount", required = false)
    val maximumCashBackAmount: BigDecimal? = null,


    // Minimum split amount.
    @SerializedName("MinimumSplitAmount")
    @field:Attribute(name = "MinimumSplitAmount", required = false)
    @param:Attribute(name = "MinimumSplitAmount", required = false)
    val minimumSplitAmount: BigDecimal? = null
)
