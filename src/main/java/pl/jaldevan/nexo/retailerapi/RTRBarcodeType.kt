package pl.jaldevan.nexo.retailerapi

/**
 * Symbology of a barcode to print or display.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRBarcodeType(val value: String) {
    EAN8("EAN8"),
    EAN13("EAN13"),
    UPCA("UPCA"),
    CODE25("Code25"),
    CODE128("Code128"),
    PDF417("PDF417"),
    /**
     * The wire string is "QRCode" in this case, not the constant name.
     */
    QRCODE("QRCode");
}
