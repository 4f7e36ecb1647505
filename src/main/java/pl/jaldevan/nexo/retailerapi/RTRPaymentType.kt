package pl.jaldevan.nexo.retailerapi

/**
 * Kind of a payment transaction.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRPaymentType(val value: String) {
    /**
     * Every entry is its own wire string, so "Instalment" and "IssuerInstalment" are never matched
     * as one another.
     */
    NORMAL("Normal"),
    REFUND("Refund"),
    ONETIMERESERVATION("OneTimeReservation"),
    FIRSTRESERVATION("FirstReservation"),
    UPDATERESERVATION("UpdateReservation"),
    COMPLETION("Completion"),
    CASHADVANCE("CashAdvance"),
    CASHDEPOSIT("CashDeposit"),
    RECURRING("Recurring"),
    INSTALMENT("Instalment"),
    ISSUERINSTALMENT("IssuerInstalment"),
    PAIDOUT("PaidOut");
}
