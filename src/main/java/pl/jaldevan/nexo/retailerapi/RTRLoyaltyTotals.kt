/*
 * Loyalty totals for one transaction type, mapped to Gson keys and to Simple XML attributes of a
 * LoyaltyTotals element. All three attributes are required, so XML missing any of them fails to
 * parse.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * The attribute text must convert to the property types, for example TransactionCount "3" to an
 * Int and TransactionAmount "12.50" to a BigDecimal.
 */
@Root(name = "LoyaltyTotals")
data class RTRLoyaltyTotals(
    @field:SerializedName("TransactionType")
    @field:Attribute(name = "TransactionType", required = true)
    @param:Attribute(name = "TransactionType", required = true)
    val transactionType: RTRTransactionType,

    @field:SerializedName("TransactionCount")
    @field:Attribute(name = "TransactionCount", required = true)
    @param:Attribute(name = "TransactionCount", required = true)
    val transactionCount: Int,

    @field:SerializedName("TransactionAmount")
    @field:Attribute(name = "TransactionAmount", required = true)
    @param:Attribute(name = "TransactionAmount", required = true)
    val transactionAmount: BigDecimal
)
