package pl.jaldevan.nexo.retailerapi

/**
 * Service profile a sale system supports.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRServiceProfile(val value: String) {
    /**
     * The value string, such as "OneTimeRes", is written and matched as spelled.
     */
    SYNCHRO("Synchro"),
    BATCH("Batch"),
    ONETIMERES("OneTimeRes"),
    RESERVATION("Reservation"),
    LOYALTY("Loyalty"),
    STOREDVALUE("StoredValue"),
    PIN("PIN"),
    CARDREADER("CardReader"),
    SOUND("Sound"),
    COMMUNICATION("Communication");
}
