package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Maps one reversal request to both JSON (Gson names) and XML (Simple XML). ReversalReason,
 * StartDate and ForecastedAmount are attributes and OriginalPOITransaction is a nested element;
 * all four are required. The remaining fields are optional and default to null.
 */
@Root(name = "ReversalRequest")
data class RTRReversalRequest(
    @SerializedName("OriginalPOITransaction")
    @Element(name = "OriginalPOITransaction", required = true)
    val originalPoiTransaction: RTROriginalPOITransaction,

    @SerializedName("ReversalReason")
    @Attribute(name = "ReversalReason", required = true)
    val reversalReason: RTRReversalReason,

    @SerializedName("StartDate")
    @Attribute(name = "StartDate", required = true)
    val startDate: String,

    @SerializedName("ForecastedAmount")
    @Attribute(name = "ForecastedAmount", required = true)
    val forecastedAmount: BigDecimal,

    @SerializedName("SaleData")
    @Element(name = "SaleData", required = false)
    val saleData: RTRSaleData? = null,

    @SerializedName("ReversedAmount")
    @Attribute(name = "ReversedAmount", required = false)
    val reversedAmount: BigDecimal? = null,

    @SerializedName("CustomerOrder")
    @Attribute(name = "CustomerOrder", required = false)
    val customerOrder: String? = null,

    @SerializedName("CustomerOrderID")
    @Attribute(name = "CustomerOrderID", required = false)
    val customerOrderId: String? = null,

    @SerializedName("OpenOrderState")
    @Attribute(name = "OpenOrderState", required = false)
    val openOrderState: Boolean? = null,

    @SerializedName("Currency")
    @Attribute(name = "Currency", required = false)
    val currency: String? = null,


    @SerializedName("AdditionalInformation")
    @Attribute(name = "AdditionalInformation", required = false)
    val additionalInformation: String? = null
)
