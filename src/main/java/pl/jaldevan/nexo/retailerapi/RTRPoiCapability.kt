package pl.jaldevan.nexo.retailerapi

/**
 * Capability of a POI terminal.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRPoiCapability(val value: String) {
    /**
     * Many strings here equal those of RTRSaleCapability, so a string alone doesn't tell which of
     * the two enums it belongs to.
     */
    CASHIERDISPLAY("CashierDisplay"),
    CASHIERERROR("CashierError"),
    CASHIERINPUT("CashierInput"),
    CUSTOMERDISPLAY("CustomerDisplay"),
    CUSTOMERERROR("CustomerError"),
    CUSTOMERINPUT("CustomerInput"),
    PRINTERRECEIPT("PrinterReceipt"),
    PRINTERDOCUMENT("PrinterDocument"),
    PRINTERVOUCHER("PrinterVoucher"),
    MAGSTRIPE("MagStripe"),
    ICC("ICC"),
    EMVCONTACTLESS("EMVContactless"),
    CASHHANDLING("CashHandling");
}
