/*
 * Binds the LoginResponse message to JSON keys through Gson and to XML elements through Simple
 * XML, using the same names in both.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Both children are optional, so a message that lacks either one leaves that property at its null
 * default.
 */
@Root(name = "LoginResponse")
data class RTRLoginResponse(
    @field:SerializedName("Response")
    @field:Element(name = "Response", required = false)
    @param:Element(name = "Response", required = false)
    val response: RTRResponse? = null,

    @field:SerializedName("POISystemData")
    @field:Element(name = "POISystemData", required = false)
    @param:Element(name = "POISystemData", required = false)
    val poiSystemData: RTRPOISystemData? = null
)
