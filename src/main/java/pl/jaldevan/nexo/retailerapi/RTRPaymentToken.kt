/*
 * Describes a payment token stored as XML attributes of a PaymentToken element, with the same
 * PascalCase names used as JSON keys through Gson; the requested type and token value are
 * required, while the expiry is optional and defaults to null.
 */
package pl.jaldevan.nexo.retailerapi

import com.google.gson.annotations.SerializedName
import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

@Root(name = "PaymentToken")
data class RTRPaymentToken(
    @SerializedName("TokenRequestedType")
    @field:Attribute(name = "TokenRequestedType", required = true)
    @param:Attribute(name = "TokenRequestedType", required = true)
    val tokenRequestedType: RTRTokenRequestedType,
    @SerializedName("TokenValue")
    @field:Attribute(name = "TokenValue", required = true)
    @param:Attribute(name = "TokenValue", required = true)
    val tokenValue: String,
    @SerializedName("ExpiryDateTime")
    @field:Attribute(name = "ExpiryDateTime", required = false)
    @param:Attribute(name = "ExpiryDateTime", required = false)
    val expiryDateTime: String? = null
)
