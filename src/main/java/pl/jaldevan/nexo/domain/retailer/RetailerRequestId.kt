package pl.jaldevan.nexo.domain.retailer

/**
 * Represents the unique identifier for a retailer-initiated transaction request.
 *
 * @property value The string value of the request identifier.
 */
data class RetailerRequestId(val value: String) {

}
