package pl.jaldevan.nexo.retailerapi

/**
 * Alignment of a text line on a display or a receipt.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRAlignment(val value: String) {
    LEFT("Left"),
    RIGHT("Right"),
    /**
     * The wire string keeps the spelling Centred; matching depends on it.
     */
    CENTRED("Centred"),
    JUSTIFIED("Justified");
}
