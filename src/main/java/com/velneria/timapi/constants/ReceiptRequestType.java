package com.velneria.timapi.constants;

/**
 * Kind of receipt request. REPRINT: a copy of the receipts of the last transaction.
 */
public enum ReceiptRequestType {
    /**
     * The only kind; a receipt request carries it as its data.
     */
    REPRINT
}
