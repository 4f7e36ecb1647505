/*
 * Models a PaymentTransaction element with child elements: the required requested amounts, an
 * optional original POI transaction, optional transaction conditions and any number of sale items,
 * all also mapped to JSON keys through Gson.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * SaleItem is an inline list, so items appear as repeated SaleItem children with no wrapping
 * element, and as a JSON array under the SaleItem key; when the input has no items, the list stays
 * at its null default.
 */
@Root(name = "PaymentTransaction")
data class RTRPaymentTransaction(
    @SerializedName("AmountsReq")
    @field:Element(name = "AmountsReq", required = true)
    @param:Element(name = "AmountsReq", required = true)
    val amountsReq: RTRAmountsReq,
    @SerializedName("OriginalPOITransaction")
    @field:Element(name = "OriginalPOITransaction", required = false)
    @param:Element(name = "OriginalPOITransaction", required = false)
    val originalPoiTransaction: RTROriginalPOITransaction? = null,
    @SerializedName("TransactionConditions")
    @field:Element(name = "TransactionConditions", required = false)
    @param:Element(name = "TransactionConditions", required = false)
    val transactionConditions: RTRTransactionConditions? = null,
    @SerializedName("SaleItem")
    @field:ElementList(inline = true, entry = "SaleItem", required = false)
    @param:ElementList(inline = true, entry = "SaleItem", required = false)
    val saleItem: List<RTRSaleItem>? = null
)
