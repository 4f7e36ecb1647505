/*
 * Holds one totals entry as three required attributes of a PaymentTotals element, mirrored as JSON
 * keys: a transaction type, how many transactions there were and their summed amount.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Each property is annotated on both the field and the constructor parameter so that Simple XML
 * can build this immutable class through its constructor; the two names must stay identical.
 */
@Root(name = "PaymentTotals")
data class RTRPaymentTotals(
    @SerializedName("TransactionType")
    @field:Attribute(name = "TransactionType", required = true)
    @param:Attribute(name = "TransactionType", required = true)
    val transactionType: RTRTransactionType,
    @SerializedName("TransactionCount")
    @field:Attribute(name = "TransactionCount", required = true)
    @param:Attribute(name = "TransactionCount", required = true)
    val transactionCount: Int,
    @SerializedName("TransactionAmount")
    @field:Attribute(name = "TransactionAmount", required = true)
    @param:Attribute(name = "TransactionAmount", required = true)
    val transactionAmount: BigDecimal
)
