package pl.jaldevan.nexo.retailerapi

/**
 * Format of the content of an output.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTROutputFormat(val value: String) {
    /**
     * The value string, such as "XHTML", is written and matched as spelled.
     */
    MESSAGEREF("MessageRef"),
    TEXT("Text"),
    XHTML("XHTML"),
    BARCODE("BarCode");
}
