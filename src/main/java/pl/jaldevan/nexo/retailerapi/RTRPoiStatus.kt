package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.ElementList

/**
 * POI Status
 *
 * Info about POI Status
 *
 * @property cashHandlingDevice Array of Cash Handling Devices Status.
 * @property globalStatus See [RTRGlobalStatus] for possible values.
 * @property securityOkFlag Security related devices are OK (True/False).
 * @property pedokFlag PEDTampering related devices are OK (True/False).
 * @property cardReaderOkFlag Card Reader is OK (True/False).
 * @property printerOkFlag Printer is OK (True/False).
 * @property communicationOkFlag Data Communication with host is OK (True/False).
 * @property fraudPreventionFlag Fraud Prevention related devices are OK (True/False).
 * @constructor Create empty Rtr POI status
 */
data class RTRPoiStatus(
    @SerializedName("CashHandlingDevice")
    @field:ElementList(entry="CashHandlingDevice", inline=true, required=false)
    @ElementList(entry="CashHandlingDevice", inline=true, required=false)
    val cashHandlingDevice: List<RTRCashHandlingDevice>? = null,
    @SerializedName("GlobalStatus")
    @field:Attribute(name = "GlobalStatus", required = false)
    @Attribute(name = "GlobalStatus", required = false)
    val globalStatus: RTRGlobalStatus? = null,
    @SerializedName("SecurityOKFlag")
    @field:Attribute(name = "SecurityOKFlag", required = false)
    @Attribute(name = "SecurityOKFlag", required = false)
    val securityOkFlag: Boolean? = null,
    @SerializedName("PEDOKFlag")
    @field:Attribute(name = "PEDOKFlag", required = false)
    @Attribute(name = "PEDOKFlag", required = false)
    val pedokFlag: Boolean? = null,
    @SerializedName("CardReaderOKFlag")
    @field:Attribute(name = "CardReaderOKFlag", required = false)
    @Attribute(name = "CardReaderOKFlag", required = false)
    val cardReaderOkFlag: Boolean? = null,
    @SerializedName("PrinterOKFlag")
    @field:Attribute(name = "PrinterOKFlag", required = false)
    @Attribute(name = "PrinterOKFlag", required = false)
    val printerOkFlag: Boolean? = null,
    @SerializedName("CommunicationOKFlag")
    @field:Attribute(name = "CommunicationOKFlag", required = false)
    @Attribute(name = "CommunicationOKFlag", required = false)
    val communicationOkFlag: Boolean? = null,
    @SerializedName("FraudPreventionFlag")
    @field:Attribute(name = "FraudPreventionFlag", required = false)
    @Attribute(name = "FraudPreventionFlag", required = false)
    val fraudPreventionFlag: Boolean? = null
)
