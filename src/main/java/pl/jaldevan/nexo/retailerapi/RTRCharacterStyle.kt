package pl.jaldevan.nexo.retailerapi

/**
 * Style of the characters of a text line.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRCharacterStyle(val value: String) {
    NORMAL("Normal"),
    BOLD("Bold"),
    ITALIC("Italic"),
    UNDERLINE("Underline");
}
