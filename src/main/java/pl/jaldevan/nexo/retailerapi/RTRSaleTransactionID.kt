/*
 * Holds a transaction identifier and its timestamp as two required attributes, mapped for both
 * Simple XML and Gson, so XML parsing fails when either attribute is missing.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute

data class RTRSaleTransactionID (
    @param:Attribute(name = "TransactionID", required = true)
    @SerializedName("TransactionID")
    @field:Attribute(name = "TransactionID", required = true)
    val transactionID: String,

    @param:Attribute(name = "TimeStamp", required = true)
    @SerializedName("TimeStamp")
    @field:Attribute(name = "TimeStamp", required = true)
    val timeStamp: String
)
