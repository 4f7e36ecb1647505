package pl.jaldevan.nexo.retailerapi

/**
 * Overall state of a POI.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRGlobalStatus(val value: String) {
    /**
     * The value string is written and matched as is.
     */
    OK("OK"),
    BUSY("Busy"),
    MAINTENANCE("Maintenance"),
    UNREACHABLE("Unreachable");
}
