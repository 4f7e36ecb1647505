package pl.jaldevan.nexo.retailerapi

/**
 * Result of a service in the Response element.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRResultType(val value: String) {
    /**
     * The value string is written and matched as is.
     */
    SUCCESS("Success"),
    FAILURE("Failure"),
    PARTIAL("Partial");
}
