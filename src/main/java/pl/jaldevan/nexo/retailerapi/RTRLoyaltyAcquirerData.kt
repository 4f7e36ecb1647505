package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Reference that identifies the loyalty provider.
 */
@Root(name = "LoyaltyAcquirerData")
data class RTRLoyaltyAcquirerData(
    /**
     * Approval code associated to an approved payment.
     */
    @field:SerializedName("ApprovalCode")
    @field:Element(name = "ApprovalCode", required = false)
    @param:Element(name = "ApprovalCode", required = false)
    val approvalCode: String? = null,

    /**
     * Data allowing identification of a loyalty transaction and linking it
     * to another loyalty transaction.
     */
    @field:SerializedName("LoyaltyTransactionID")
    @field:Element(name = "LoyaltyTransactionID", required = false)
    @param:Element(name = "LoyaltyTransactionID", required = false)
    val loyaltyTransactionId: RTRLoyaltyTransactionId? = null,

    /**
     * Identifies the acquirer to which the loyalty transaction is directed.
     */
    @field:SerializedName("LoyaltyAcquirerID")
    @field:Attribute(name = "LoyaltyAcquirerID", required = false)
    @param:Attribute(name = "LoyaltyAcquirerID", required = false)
    val loyaltyAcquirerId: String? = null,

    /**
     * Unique identification of a batch transfer.
     */
    @field:SerializedName("HostReconciliationID")
    @field:Attribute(name = "HostReconciliationID", required = false)
    @param:Attribute(name = "HostReconciliationID", required = false)
    val hostReconciliationId: String? = null
)
