package pl.jaldevan.nexo.retailerapi

/**
 * Level of the nexo retailer protocol that a system supports.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRGenericProfile(val value: String) {
    /**
     * The value string is written and matched as is.
     */
    BASIC("Basic"),
    STANDARD("Standard"),
    EXTENDED("Extended");
}
