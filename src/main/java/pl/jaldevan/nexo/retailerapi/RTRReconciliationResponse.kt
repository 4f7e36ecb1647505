/*
 * Holds the terminal's answer to a reconciliation request for both JSON and XML. It carries a
 * required Response element and a ReconciliationType attribute, and may echo the reconciliation ID
 * and list the transaction totals.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Each totals entry is a separate inline TransactionTotals element; with no totals,
 * transactionTotals stays null.
 */
@Root(name = "ReconciliationResponse")
data class RTRReconciliationResponse(

    @SerializedName("Response")
    @field:Element(name = "Response")
    @Element(name = "Response")
    val response: RTRResponse,

    @SerializedName("ReconciliationType")
    @field:Attribute(name = "ReconciliationType")
    @Attribute(name = "ReconciliationType")
    val reconciliationType: RTRReconciliationType,

    @SerializedName("TransactionTotals")
    @field:ElementList(entry = "TransactionTotals", inline = true, required = false)
    @ElementList(entry = "TransactionTotals", inline = true, required = false)
    val transactionTotals: List<RTRTransactionTotals>? = null,

    @SerializedName("POIReconciliationID")
    @field:Attribute(name = "POIReconciliationID", required = false)
    @Attribute(name = "POIReconciliationID", required = false)
    val poiReconciliationId: String? = null
)
