package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * ID transakcji po stronie agenta rozliczeniowego.
 */
@Root(name = "AcquirerTransactionID")
data class RTRAcquirerTransactionId (
        @field:Attribute(name = "TransactionID")
        @Attribute(name = "TransactionID")
        @SerializedName("TransactionID")
        val transactionID: String,

        @field:Attribute(name = "TimeStamp")
        @Attribute(name = "TimeStamp")
        @SerializedName("TimeStamp")
        val timeStamp: String
)
