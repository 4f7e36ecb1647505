/*
 * IllegalArgumentException whose message prefixes the given detail with a fixed (de)serialization
 * notice; the second constructor also records the underlying cause.
 */
package pl.jaldevan.nexo.retailernetwork.model.exception

class RetailerParsingException(private val _message: String) : IllegalArgumentException(_message) {

    override val message: String = "Exception during (de)serialization of retailer message. Details: $_message"

    constructor(cause: Throwable, _message: String) : this(_message) {
        initCause(cause)
    }
}
