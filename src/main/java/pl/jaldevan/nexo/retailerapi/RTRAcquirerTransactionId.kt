package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * ID transakcji po stronie agenta rozliczeniowego.
 */
@Root(name = "AcquirerTransactionID")
data class RTRAcquirerTransactionId (
        @Attribute(name = "TransactionID")
        @SerializedName("TransactionID")
        val transactionID: String,

        @Attribute(name = "TimeStamp")
        @SerializedName("TimeStamp")
        val timeStamp: String
)
