/*
 * Identifies a loyalty transaction by its ID and timestamp, both kept as raw strings, which are
 * required attributes of a LoyaltyTransactionID element in XML and same-named keys in JSON.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "LoyaltyTransactionID")
data class RTRLoyaltyTransactionId(
    @field:SerializedName("TransactionID")
    @field:Attribute(name = "TransactionID", required = true)
    @param:Attribute(name = "TransactionID", required = true)
    val transactionID: String,

    @field:SerializedName("TimeStamp")
    @field:Attribute(name = "TimeStamp", required = true)
    @param:Attribute(name = "TimeStamp", required = true)
    val timeStamp: String
)
