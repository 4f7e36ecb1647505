package pl.jaldevan.nexo.retailerapi

/**
 * Kind of payment instrument.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRPaymentInstrumentType(val value: String) {
    /**
     * The value string is written and matched as is.
     */
    CARD("Card"),
    CHECK("Check"),
    MOBILE("Mobile"),
    STOREDVALUE("StoredValue"),
    CASH("Cash");
}
