/*
 * Holds message header identifiers, where only deviceId may be null.
 */
package pl.jaldevan.nexo.retailernetwork.model.common

data class RetailerMessageInfo(
    val messageClass: String,
    val serviceId: String,
    val saleId: String,
    val poiId: String,
    val deviceId: String?
)
