package pl.jaldevan.nexo.retailerapi

/**
 * Height of the characters of a text line.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRCharacterHeight(val value: String) {
    SINGLEHEIGHT("SingleHeight"),
    DOUBLEHEIGHT("DoubleHeight"),
    HALFHEIGHT("HalfHeight");
}
