/*
 * Models the POITransactionID pair of transaction identifier and timestamp for Gson JSON and
 * Simple XML.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Both values are required XML attributes, so Simple rejects a POITransactionID element missing
 * either.
 */
@Root(name = "POITransactionID")
data class RTRPOITransactionID(
    @SerializedName("TransactionID")
    @field:Attribute(name = "TransactionID", required = true)
    @param:Attribute(name = "TransactionID", required = true)
    val transactionID: String,
    @SerializedName("TimeStamp")
    @field:Attribute(name = "TimeStamp", required = true)
    @param:Attribute(name = "TimeStamp", required = true)
    val timeStamp: String,
)
