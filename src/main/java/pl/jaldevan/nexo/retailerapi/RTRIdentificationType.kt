package pl.jaldevan.nexo.retailerapi

/**
 * Kind of identification of a loyalty account.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRIdentificationType(val value: String) {
    /**
     * The value string, such as "BarCode", is written and matched as spelled.
     */
    PAN("PAN"),
    ISOTRACK2("ISOTrack2"),
    BARCODE("BarCode"),
    ACCOUNTNUMBER("AccountNumber"),
    PHONENUMBER("PhoneNumber");
}
