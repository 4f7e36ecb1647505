/*
 * Transaction identifier and timestamp, both required, written as XML attributes and matching JSON
 * keys.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Both attributes are required, so Simple XML rejects a HostTransactionID element that lacks
 * either one; both properties are non-null strings.
 */
@Root(name = "HostTransactionID")
data class RTRHostTransactionID(
    @SerializedName("TransactionID")
    @field:Attribute(name = "TransactionID", required = true)
    @Attribute(name = "TransactionID", required = true)
    val transactionID: String,

    @SerializedName("TimeStamp")
    @field:Attribute(name = "TimeStamp", required = true)
    @Attribute(name = "TimeStamp", required = true)
    val timeStamp: String
)
