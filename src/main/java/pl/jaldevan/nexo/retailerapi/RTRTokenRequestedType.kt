package pl.jaldevan.nexo.retailerapi

/**
 * Kind of payment token asked for.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRTokenRequestedType(val value: String) {
    /**
     * The value string is written and matched as is.
     */
    TRANSACTION("Transaction"),
    CUSTOMER("Customer");
}
