/*
 * Maps the OutputBarcode element for Gson and Simple XML, and its only member, BarcodeType, is an
 * optional attribute that stays null when absent.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "OutputBarcode")
data class RTROutputBarcode(
        @SerializedName("BarcodeType")
        @field:Attribute(name = "BarcodeType", required = false)
        @param:Attribute(name = "BarcodeType", required = false)
        val barcodeType: RTRBarcodeType? = null
)
