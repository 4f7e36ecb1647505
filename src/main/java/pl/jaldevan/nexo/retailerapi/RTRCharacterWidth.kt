package pl.jaldevan.nexo.retailerapi

/**
 * Width of the characters of a text line.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRCharacterWidth(val value: String) {
    SINGLEWIDTH("SingleWidth"),
    DOUBLEWIDTH("DoubleWidth");
}
