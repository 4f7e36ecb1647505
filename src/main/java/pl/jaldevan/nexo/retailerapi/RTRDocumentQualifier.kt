package pl.jaldevan.nexo.retailerapi

/**
 * Kind of document or receipt an output belongs to.
 * value is the nexo wire string that the transformers write and match.
 */
enum class RTRDocumentQualifier(val value: String) {
    /**
     * Constants map to the wire strings one to one; keep values unchanged.
     */
    SALERECEIPT("SaleReceipt"),
    CASHIERRECEIPT("CashierReceipt"),
    CUSTOMERRECEIPT("CustomerReceipt"),
    DOCUMENT("Document"),
    VOUCHER("Voucher"),
    JOURNAL("Journal");
}
