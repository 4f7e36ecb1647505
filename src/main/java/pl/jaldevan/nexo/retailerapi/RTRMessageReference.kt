package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * Represents the `<MessageReference>` element.
 *
 * @property serviceId        Identification of the service
 * @property saleId           Identification of the sale system
 * @property poiId            Identification of the POI
 * @property messageCategory  the class of service
 */
@Root(name = "MessageReference")
data class RTRMessageReference(
        @field:Attribute(name = "ServiceID", required = true)
        @Attribute(name = "ServiceID", required = true)
                @SerializedName("ServiceID") val serviceId: String,
        @field:Attribute(name = "SaleID", required = true)
        @Attribute(name = "SaleID", required = true)
                @SerializedName("SaleID") val saleId: String,
        @field:Attribute(name = "POIID", required = true)
        @Attribute(name = "POIID", required = true)
                @SerializedName("POIID") val poiId: String,
        @field:Attribute(name = "MessageCategory", required = false)
        @Attribute(name = "MessageCategory", required = false)
                @SerializedName("MessageCategory") val messageCategory: RTRMessageCategory? = null
)
