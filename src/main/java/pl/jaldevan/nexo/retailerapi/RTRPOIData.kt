package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Information for the POI, like POI transaction ID and POI reconciliation ID.
 *
 * @property poiTransactionId An ID for this POI Transaction.
 * @property poiReconciliationId An ID for this group of transaction on the POI.
 */
@Root(name = "POIData")
data class RTRPOIData(
    @SerializedName("POITransactionID")
    @field:Element(name = "POITransactionID", required = false)
    @param:Element(name = "POITransactionID", required = false)
    val poiTransactionId: RTRSaleTransactionID? = null,
    @SerializedName("POIReconciliationID")
    @field:Attribute(name = "POIReconciliationID", required = false)
    @param:Attribute(name = "POIReconciliationID", required = false)
    val poiReconciliationId: String? = null
)
