/*
 * Holds a reconciliation request that Gson maps to JSON and Simple XML maps to a
 * ReconciliationRequest element, with the reconciliation type as a required attribute and the
 * other two members optional and left out when null.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Inline acquirer IDs become repeated AcquirerID elements directly under the root, with no wrapper
 * element.
 */
@Root(name = "ReconciliationRequest")
data class RTRReconciliationRequest(

    @SerializedName("ReconciliationType")
    @field:Attribute(name = "ReconciliationType")
    @Attribute(name = "ReconciliationType")
    val reconciliationType: RTRReconciliationType,

    @SerializedName("AcquirerID")
    @field:ElementList(entry = "AcquirerID", inline = true, required = false)
    @ElementList(entry = "AcquirerID", inline = true, required = false)
    val acquirerID: List<String>? = null,

    @SerializedName("POIReconciliationID")
    @field:Attribute(name = "POIReconciliationID", required = false)
    @Attribute(name = "POIReconciliationID", required = false)
    val poiReconciliationId: String? = null
)
