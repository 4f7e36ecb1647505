package pl.jaldevan.nexo.retailerapi

/**
 * Kind of account a cheque is drawn on.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRCheckTypeCode(val value: String) {
    PERSONAL("Personal"),
    COMPANY("Company");
}
