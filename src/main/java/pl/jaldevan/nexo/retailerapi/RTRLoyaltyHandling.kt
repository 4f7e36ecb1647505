package pl.jaldevan.nexo.retailerapi

/**
 * How loyalty is handled in a payment.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRLoyaltyHandling(val value: String) {
    /**
     * The value string is written and matched as is.
     */
    FORBIDDEN("Forbidden"),
    PROCESSED("Processed"),
    ALLOWED("Allowed"),
    PROPOSED("Proposed"),
    REQUIRED("Required");
}
