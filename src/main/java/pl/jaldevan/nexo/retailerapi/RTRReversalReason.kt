package pl.jaldevan.nexo.retailerapi

/**
 * Why a payment is reversed.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRReversalReason(val value: String) {
    /**
     * The value string, such as "Unable2Compl", is written and matched as spelled.
     */
    CUSTCANCEL("CustCancel"),
    MERCHANTCANCEL("MerchantCancel"),
    MALFUNCTION("Malfunction"),
    UNABLE2COMPL("Unable2Compl");
}
