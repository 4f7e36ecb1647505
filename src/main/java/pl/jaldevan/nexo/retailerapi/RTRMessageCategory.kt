package pl.jaldevan.nexo.retailerapi

/**
 * Each constant carries the exact wire string in value, which every transformer in this package
 * writes and matches on; renaming a constant is harmless, but changing a value changes what is
 * sent and what is recognised on read.
 */
enum class RTRMessageCategory(val value: String) {
    /**
     * The Abort service is generally used by ECRs for aborting the current outstanding
     * PIN entry request or the current response waiting for a customer.
     */
    ABORT("Abort"),

    /**
     * Admin messages are used to remotely manage POI terminals.
     */
    ADMIN("Admin"),

    /**
     * The Balance Inquiry service is used for getting information about a customer’s account
     * balance(s). The retrieved account information could be displayed on the POI terminal,
     * on the cashier’s display and/or on the customer’s display.
     */
    BALANCEINQUIRY("BalanceInquiry"),

    /**
     * The Batch Transfer feature is used primarily for the installation of multiple parameter
     * files over a long slow communication line, when compared with the interactive Transfer
     * service structure.
     */
    BATCH("Batch"),

    /**
     * The Card Acquisition service is used to read any data from a payment card, other than
     * payment functions (PIN and authorisation). It can also be used as a prerequisite to
     * a Payment service.
     */
    CARDACQUISITION("CardAcquisition"),

    /**
     * The Card Reader Application Protocol Data Unit (APDU) service is used to support
     * communication between the POI Terminal and either a Payment Card or a contactless
     * reader module.
     */
    CARDREADERAPDU("CardReaderAPDU"),

    /**
     * The Card Reader Initialisation service is used to initialise the Card Reader and
     * to reset the Card Reader.
     */
    CARDREADERINIT("CardReaderInit"),

    /**
     * The Card Reader Power Off service is used to power off the Card Reader together
     * with the inserted Integrated Circuit Card (ICC).
     */
    CARDREADERPOWEROFF("CardReaderPowerOff"),

    /**
     * The Diagnosis is used to get diagnostic information about the status (or availability)
     * of the ECR server or the POI terminal necessary for the POI-ECR transaction initiation.
     */
    DIAGNOSIS("Diagnosis"),

    /**
     * Display service category; its wire string is the same as its value, "Display".
     */
    DISPLAY("Display"),

    /**
     * The Enable Service is responsible for enabling or disabling some administrative
     * request services based on the operational parameters.
     */
    ENABLESERVICE("EnableService"),

    /**
     * Event notification category, written on the wire as "Event".
     */
    EVENT("Event"),

    /**
     * Get Totals service category, written on the wire as "GetTotals".
     */
    GETTOTALS("GetTotals"),

    /**
     * The Input service is used on an unattended POI to get data from the customer.
     */
    INPUT("Input"),

    /**
     * The Input Update service is used to update the content of the request screen on a POI.
     */
    INPUTUPDATE("InputUpdate"),

    /**
     * The Login service provides the individual login into the POI terminal.
     */
    LOGIN("Login"),

    /**
     * The Logout service is responsible to log off the individual previously logged in
     * using the Login service.
     */
    LOGOUT("Logout"),

    /**
     * Loyalty service category, written on the wire as "Loyalty".
     */
    LOYALTY("Loyalty"),

    /**
     * The Payment service is used to get an approval from the financial institution for
     * a certain amount for a payment instrument (card, cheque, ...).
     */
    PAYMENT("Payment"),

    /**
     * PIN service category, written on the wire as "PIN"; matching is case-sensitive, so "Pin" is
     * not recognised.
     */
    PIN("PIN"),

    /**
     * The Reconciliation service provides the request for the batch transfer request
     * from the host to the POI terminal or from the POI terminal to the host.
     */
    RECONCILIATION("Reconciliation"),

    /**
     * The Reversal service is used to cancel or adjust the effects of a previous successful
     * payment, the cheque acceptance or the stored value service.
     */
    REVERSAL("Reversal"),

    /**
     * Sound service category, written on the wire as "Sound".
     */
    SOUND("Sound"),

    /**
     * Stored Value service category, written on the wire as "StoredValue".
     */
    STOREDVALUE("StoredValue"),

    /**
     * The Transaction Report service is necessary in an unattended environment to report
     * the diagnostic information about a transaction initiated from the ECR system.
     */
    TRANSACTION_REPORT("TransactionReport"),

    /**
     * The Transaction Status service is used to get information about the POI terminal
     * status in case the POI has not provided the required transaction result immediately.
     */
    TRANSACTIONSTATUS("TransactionStatus"),

    /**
     * Transmit service category, written on the wire as "Transmit".
     */
    TRANSMIT("Transmit"),

    /**
     * The terminating semicolon lets members be added after the constants without reformatting the
     * list.
     */
    ;
}
