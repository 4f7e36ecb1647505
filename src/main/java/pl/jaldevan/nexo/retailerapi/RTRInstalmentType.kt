package pl.jaldevan.nexo.retailerapi

/**
 * Kind of instalment payment.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRInstalmentType(val value: String) {
    /**
     * The value string is written and matched as is.
     */
    DEFERREDINSTALMENTS("DeferredInstalments"),
    EQUALINSTALMENTS("EqualInstalments"),
    INEQUALINSTALMENTS("InequalInstalments");
}
