package pl.jaldevan.nexo.retailerapi

/**
 * Support that carries a loyalty account identification.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRIdentificationSupport(val value: String) {
    /**
     * The value string is written and matched as is.
     */
    NOCARD("NoCard"),
    LOYALTYCARD("LoyaltyCard"),
    HYBRIDCARD("HybridCard"),
    LINKEDCARD("LinkedCard");
}
