/*
 * Carries optional statement references for the issuer, mapped to JSON and to the SaleToIssuerData
 * XML element.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * Each reference is written as a repeated inline StatementReference child, and an absent list
 * stays null.
 */
@Root(name = "SaleToIssuerData")
data class RTRSaleToIssuerData(
    @SerializedName("StatementReference")
    @field:ElementList(entry = "StatementReference", inline = true, required = false) @param:ElementList(entry = "StatementReference", inline = true, required = false) val statementReference: List<String>? = null
)
