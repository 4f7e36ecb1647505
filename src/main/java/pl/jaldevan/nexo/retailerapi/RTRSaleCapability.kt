package pl.jaldevan.nexo.retailerapi

/**
 * Capability of a sale terminal.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRSaleCapability(val value: String) {
    /**
     * Several strings equal those of RTRPoiCapability, but these are separate types. A value must
     * be decoded into the enum of the element it came from.
     */
    CASHIERSTATUS("CashierStatus"),
    CASHIERERROR("CashierError"),
    CASHIERDISPLAY("CashierDisplay"),
    POIREPLICATION("POIReplication"),
    CASHIERINPUT("CashierInput"),
    CUSTOMERASSISTANCE("CustomerAssistance"),
    CUSTOMERDISPLAY("CustomerDisplay"),
    CUSTOMERERROR("CustomerError"),
    CUSTOMERINPUT("CustomerInput"),
    PRINTERRECEIPT("PrinterReceipt"),
    PRINTERDOCUMENT("PrinterDocument"),
    PRINTERVOUCHER("PrinterVoucher"),
    MAGSTRIPE("MagStripe"),
    ICC("ICC"),
    EMVCONTACTLESS("EMVContactless");
}
