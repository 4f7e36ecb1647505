package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Maps OriginalPOITransaction for JSON and XML, with every member optional and null by default.
 * ApprovalCode is one child element; HostTransactionID uses an inline ElementList, so repeated
 * entries appear directly under this element with no wrapper tag. SaleID, POIID, ReuseCardDataFlag, CustomerLanguage and
 * AcquirerID are attributes, not child elements. Because each annotation is placed on both the
 * field and the constructor parameter, Simple XML can fill these vals through the constructor.
 */
@Root(name = "OriginalPOITransaction")
data class RTROriginalPOITransaction(
        @SerializedName("POITransactionID")
        @field:Element(name = "POITransactionID", required = false)
        @param:Element(name = "POITransactionID", required = false)
        val poiTransactionId: RTRPOITransactionID? = null,

        @SerializedName("ApprovalCode")
        @field:Element(name = "ApprovalCode", required = false)
        @param:Element(name = "ApprovalCode", required = false)
        val approvalCode: String? = null,

        @SerializedName("HostTransactionID")
        @field:ElementList(entry = "HostTransactionID", inline = true, required = false)
        @param:ElementList(entry = "HostTransactionID", inline = true, required = false)
        val hostTransactionID: List<RTRHostTransactionID>? = null,

        @SerializedName("SaleID")
        @field:Attribute(name = "SaleID", required = false)
        @param:Attribute(name = "SaleID", required = false)
        val saleID: String? = null,

        @SerializedName("POIID")
        @field:Attribute(name = "POIID", required = false)
        @param:Attribute(name = "POIID", required = false)
        val POIID: String? = null,

        @SerializedName("ReuseCardDataFlag")
        @field:Attribute(name = "ReuseCardDataFlag", required = false)
        @param:Attribute(name = "ReuseCardDataFlag", required = false)
        val reuseCardDataFlag: Boolean? = null,

        @SerializedName("CustomerLanguage")
        @field:Attribute(name = "CustomerLanguage", required = false)
        @param:Attribute(name = "CustomerLanguage", required = false)
        val customerLanguage: String? = null,

        @SerializedName("AcquirerID")
        @field:Attribute(name = "AcquirerID", required = false)
        @param:Attribute(name = "AcquirerID", required = false)
        val acquirerID: String? = null
)
