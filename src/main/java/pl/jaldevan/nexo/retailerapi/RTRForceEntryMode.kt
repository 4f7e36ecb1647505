package pl.jaldevan.nexo.retailerapi

/**
 * Entry mode the sale system forces for a card.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRForceEntryMode(val value: String) {
    /**
     * Only the value string goes on the wire, so its exact spelling and case must be kept.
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
    CHECKREADER("CheckReader");
}
