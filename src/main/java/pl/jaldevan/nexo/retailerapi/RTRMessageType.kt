package pl.jaldevan.nexo.retailerapi

/**
 * Phase of a service a message belongs to, in the MessageHeader.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRMessageType(val value: String) {
    /**
     * The value string is written and matched as is.
     */
    REQUEST("Request"),
    RESPONSE("Response"),
    NOTIFICATION("Notification");
}
