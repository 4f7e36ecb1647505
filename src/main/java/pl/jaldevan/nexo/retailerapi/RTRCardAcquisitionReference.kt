/*
 * Holds the transaction ID and timestamp that identify a card acquisition, carried as XML
 * attributes or as JSON keys.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Both attributes are required, so reading XML without either one fails instead of yielding an
 * empty reference.
 */
@Root(name = "CardAcquisitionReference")
data class RTRCardAcquisitionReference(
    @field:Attribute(name = "TransactionID", required = true) @SerializedName("TransactionID")
    @param:Attribute(name = "TransactionID", required = true)
    val transactionID: String,
    @field:Attribute(name = "TimeStamp", required = true) @SerializedName("TimeStamp")
    @param:Attribute(name = "TimeStamp", required = true)
    val timeStamp: String
)
