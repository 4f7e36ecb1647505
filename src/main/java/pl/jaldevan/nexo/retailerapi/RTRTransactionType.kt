package pl.jaldevan.nexo.retailerapi

/**
 * Kind of transaction counted in totals.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRTransactionType(val value: String) {
    /**
     * The constant name is not sent; only the value string is written and matched. Every spelling
     * must therefore stay exactly as it is, even where it differs from the name.
     */
    DEBIT("Debit"),
    CREDIT("Credit"),
    REVERSEDEBIT("ReverseDebit"),
    REVERSECREDIT("ReverseCredit"),
    ONETIMERESERVATION("OneTimeReservation"),
    COMPLETEDDEFFERED("CompletedDeffered"),
    FIRSTRESERVATION("FirstReservation"),
    UPDATERESERVATION("UpdateReservation"),
    COMPLETEDRESERVATION("CompletedReservation"),
    CASHADVANCE("CashAdvance"),
    ISSUERINSTALMENT("IssuerInstalment"),
    DECLINED("Declined"),
    FAILED("Failed"),
    AWARD("Award"),
    REVERSEAWARD("ReverseAward"),
    REDEMPTION("Redemption"),
    REVERSEREDEMPTION("ReverseRedemption"),
    REBATE("Rebate"),
    REVERSEREBATE("ReverseRebate");
}
