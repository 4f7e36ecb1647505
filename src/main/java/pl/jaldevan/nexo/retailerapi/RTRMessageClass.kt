package pl.jaldevan.nexo.retailerapi

/**
 * Class of a message in the MessageHeader.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRMessageClass(val value: String) {
    /**
     * The value string is written and matched as is.
     */
    SERVICE("Service"),
    DEVICE("Device"),
    EVENT("Event");
}
