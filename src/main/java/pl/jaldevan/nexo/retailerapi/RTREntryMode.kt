package pl.jaldevan.nexo.retailerapi

/**
 * How the card or payment instrument data was entered.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTREntryMode(val value: String) {
    /**
     * Only value is matched, case included. MagStripe and SynchronousICC must keep their exact
     * spelling.
     */
    RFID("RFID"),
    KEYED("Keyed"),
    MANUAL("Manual"),
    FILE("File"),
    SCANNED("Scanned"),
    MAGSTRIPE("MagStripe"),
    ICC("ICC"),
    SYNCHRONOUSICC("SynchronousICC"),
    TAPPED("Tapped"),
    CONTACTLESS("Contactless"),
    MOBILE("Mobile");
}
