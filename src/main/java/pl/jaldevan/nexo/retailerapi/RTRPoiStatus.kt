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
    @ElementList(entry="CashHandlingDevice", inline=true, required=false)
    val cashHandlingDevice: List<RTRCashHandlingDevice>? = null,
    @SerializedName("GlobalStatus")
    @Attribute(name = "GlobalStatus", required = false)
    val globalStatus: RTRGlobalStatus? = null,
    @SerializedName("SecurityOKFlag")
    @Attribute(name = "SecurityOKFlag", required = false)
    val securityOkFlag: Boolean? = null,
    @SerializedName("PEDOKFlag")
    @Attribute(name = "PEDOKFlag", required = false)
    val pedokFlag: Boolean? = null,
    @SerializedName("CardReaderOKFlag")
    @Attribute(name = "CardReaderOKFlag", required = false)
    val cardReaderOkFlag: Boolean? = null,
    @SerializedName("PrinterOKFlag")
    @Attribute(name = "PrinterOKFlag", required = false)
    val printerOkFlag: Boolean? = null,
    @SerializedName("CommunicationOKFlag")
    @Attribute(name = "CommunicationOKFlag", required = false)
    val communicationOkFlag: Boolean? = null,
    @SerializedName("FraudPreventionFlag")
    @Attribute(name = "FraudPreventionFlag", required = false)
    val fraudPreventionFlag: Boolean? = null
)
