package pl.jaldevan.nexo.retailerapi

/**
 * Unit of a loyalty amount.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRLoyaltyUnit(val value: String) {
    /**
     * The value string is written and matched as is.
     */
    POINT("Point"),
    MONETARY("Monetary");
}
