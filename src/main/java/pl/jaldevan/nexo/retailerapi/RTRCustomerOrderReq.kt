package pl.jaldevan.nexo.retailerapi

/**
 * Which customer orders the sale system asks for.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRCustomerOrderReq(val value: String) {
    OPEN("Open"),
    CLOSED("Closed"),
    BOTH("Both");
}
