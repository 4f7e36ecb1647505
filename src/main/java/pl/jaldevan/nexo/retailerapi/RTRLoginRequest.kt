/*
 * Holds the fields of a login request so it can be mapped to JSON with Gson and to a LoginRequest
 * XML element with Simple XML. Each property has a SerializedName for JSON plus matching field and
 * param annotations, because Simple reads these immutable vals through the constructor and pairs
 * each parameter with the field of the same name. dateTime, saleSoftware and operatorLanguage are
 * non-null with no default and are marked required, so code must supply them and XML must contain
 * them; the rest default to null.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root
import org.threeten.bp.LocalDateTime

/**
 * SaleTerminalData entries sit inline as repeated child elements with no wrapper.
 */
@Root(name = "LoginRequest")
data class RTRLoginRequest(
    @SerializedName("DateTime")
    @field:Element(name = "DateTime", required = true)
    @param:Element(name = "DateTime", required = true)
    val dateTime: LocalDateTime,
    @SerializedName("SaleSoftware")
    @field:Element(name = "SaleSoftware", required = true)
    @param:Element(name = "SaleSoftware", required = true)
    val saleSoftware: RTRSaleSoftware,
    @SerializedName("OperatorLanguage")
    @field:Attribute(name = "OperatorLanguage", required = true)
    @param:Attribute(name = "OperatorLanguage", required = true)
    val operatorLanguage: String,
    @SerializedName("SaleTerminalData")
    @field:ElementList(entry = "SaleTerminalData", inline = true, required = false)
    @param:ElementList(entry = "SaleTerminalData", inline = true, required = false)
    val saleTerminalData: List<RTRSaleTerminalData>? = null,
    @SerializedName("TrainingModeFlag")
    @field:Attribute(name = "TrainingModeFlag", required = false)
    @param:Attribute(name = "TrainingModeFlag", required = false)
    val trainingModeFlag: Boolean? = null,
    @SerializedName("OperatorID")
    @field:Attribute(name = "OperatorID", required = false)
    @param:Attribute(name = "OperatorID", required = false)
    val operatorId: String? = null,
    @SerializedName("ShiftNumber")
    @field:Attribute(name = "ShiftNumber", required = false)
    @param:Attribute(name = "ShiftNumber", required = false)
    val shiftNumber: String? = null,
    @SerializedName("POISerialNumber")
    @field:Attribute(name = "POISerialNumber", required = false)
    @param:Attribute(name = "POISerialNumber", required = false)
    val poiSerialNumber: String? = null
)
