package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Represents the `<MessageHeader>` element.
 *
 * @property messageClass     The class of the message
 * @property messageCategory  The class of service
 * @property messageType      The phase within a service
 * @property serviceId        Identification of the service
 * @property saleId           Identification of the sale system
 * @property poiId            Identification of the POI
 * @property protocolVersion  Version number of the NEXO protocol; optional.
 * @property deviceId         Device identification
 */
@Root(name = "MessageHeader")
data class RTRMessageHeader(
        @field:Attribute(name = "MessageClass", required = true)
        @Attribute(name = "MessageClass", required = true)
                @SerializedName("MessageClass") val messageClass: RTRMessageClass,
        @field:Attribute(name = "MessageCategory", required = true)
        @Attribute(name = "MessageCategory", required = true)
                @SerializedName("MessageCategory") val messageCategory: RTRMessageCategory,
        @field:Attribute(name = "MessageType", required = true)
        @Attribute(name = "MessageType", required = true)
                @SerializedName("MessageType") val messageType: RTRMessageType,
        @field:Attribute(name = "ServiceID", required = true)
        @Attribute(name = "ServiceID", required = true)
                @SerializedName("ServiceID") val serviceId: String,
        @field:Attribute(name = "SaleID", required = true)
        @Attribute(name = "SaleID", required = true)
                @SerializedName("SaleID") val saleId: String,
        @field:Attribute(name = "POIID", required = true)
        @Attribute(name = "POIID", required = true)
                @SerializedName("POIID") val poiId: String,
        @field:Attribute(name = "ProtocolVersion", required = false)
        @Attribute(name = "ProtocolVersion", required = false)
                @SerializedName("ProtocolVersion") val protocolVersion: String? = null,
        @field:Attribute(name = "DeviceID", required = false)
        @Attribute(name = "DeviceID", required = false)
                @SerializedName("DeviceID") val deviceId: String? = null
)
