/*
 * Models a card acquisition request as sale data plus transaction options, and both must be
 * present as child elements.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Each property carries matching field and param annotations, so Simple XML can build this
 * val-only class through its constructor instead of setting fields after creation.
 */
@Root(name = "CardAcquisitionRequest")
data class RTRCardAcquisitionRequest(
    @field:Element(name = "SaleData", required = true) @SerializedName("SaleData")
    @param:Element(name = "SaleData", required = true)
    val saleData: RTRSaleData,
    @field:Element(name = "CardAcquisitionTransaction", required = true)
    @param:Element(name = "CardAcquisitionTransaction", required = true)
    @SerializedName("CardAcquisitionTransaction") val cardAcquisitionTransaction: RTRCardAcquisitionTransaction
)
