/*
 * Lists the prompts an accessory display can show, and gives each one the string key used to look
 * up its localized lines. LocalizationPromptParameters turns a constant into its key through
 * getKey. LocalizationServer then uses that key as the base of every dictionary lookup, sometimes
 * with a transaction type or workflow suffix appended. NONE carries an empty key, and
 * LocalizationServer.getLocalization returns null for an empty key without touching its cache.
 */
package io.mpos.shared.localization;

public enum LocalizationPrompt {

    /**
     * This describes not a prompt but rather a state where no prompt is displayed
     **/
    NONE(""),

    /**
     * Each key must match a key under "localization" in the loaded JSON assets exactly, because
     * lookup is a plain case-sensitive map get. Renaming a constant changes nothing at runtime,
     * but editing its string breaks the lookup unless the assets change with it.
     */
    ACCESSORY_NOT_WHITELISTED("AccessoryNotWhitelisted"),
    IDLE("Idle"),
    IDLE_KEEP_ALIVE("IdleKeepAlive"),
    /**
     * PRESENT_CARD and the INSERT/SWIPE keys below are separate entries, so each can have its own
     * wording per display size and locale.
     */
    PRESENT_CARD("PresentCard"),
    INSERT_OR_SWIPE_CARD("InsertOrSwipeCard"),
    INSERT_OR_SWIPE_CARD_ACTIVATE_NFC("InsertOrSwipeCardActivateNfc"),
    CARD_NOT_SUPPORTED_ICC_MAGSTRIPE("CardNotSupportedIccMagstripe"),
    CARD_NOT_SUPPORTED_MAGSTRIPE("CardNotSupportedMagstripe"),
    CARD_NOT_SUPPORTED_NFC("CardNotSupportedNfc"),
    /**
     * Prompts whose key ends in "WithStatus" are plain keys like the rest; any status text reaches
     * them only as a "$...$" placeholder filled from the parameters' arguments.
     */
    COMPLETED_WITH_STATUS("CompletedWithStatus"),
    INSERT_CARD("InsertCard"),
    SWIPE_CARD("SwipeCard"),
    CARD_BALANCE_INQUIRY("CardBalanceInquiry"),
    SWIPE_CARD_WITHOUT_AMOUNT("SwipeCardWithoutAmount"),
    /**
     * The key keeps the capitalised "EMV" as written, and lookup is case-sensitive, so asset keys
     * must use the same spelling.
     */
    READING_EMV_CARD("ReadingEMVCard"),
    REMOVE_CARD_WITH_STATUS("RemoveCardWithStatus"),
    REMOVE_CARD("RemoveCard"),
    REMOVE_CARD_WITH_SIGNATURE("RemoveCardWithSignature"),
    REMOVE_CARD_WITH_IDENTIFICATION("RemoveCardWithIdentification"),
    REMOVE_CARD_WITH_PROCESSING("RemoveCardWithProcessing"),
    PROVIDE_SIGNATURE("ProvideSignature"),
    PROVIDE_SIGNATURE_WITH_STATUS("ProvideSignatureWithStatus"),
    PROVIDE_IDENTIFICATION("ProvideIdentification"),
    PROCESSING_TRANSACTION("ProcessingTransaction"),
    AUTHORIZING_TRANSACTION("AuthorizingTransaction"),
    AUTHORIZING_TRANSACTION_REMOVE_CARD("AuthorizingTransactionRemoveCard"),
    COMPLETING_TRANSACTION("CompletingTransaction"),
    WAITING_FOR_PROCESSOR_APPROVAL("WaitingForProcessorApproval"),
    TRANSACTION_ABORTING("TransactionAborting"),
    GENERIC_ERROR("GenericError"),
    /**
     * The PIN keys use upper-case "PIN", unlike the camel case of most other keys, and asset files
     * must match that exactly.
     */
    PIN_STATUS("PINStatus"),
    PIN_LAST_TRY("PINLastTry"),
    PIN_INCORRECT("PINIncorrect"),
    PIN_OK("PINOk"),
    PIN_WRONG("PINWrong"),
    /**
     * The five MOTO confirmation keys differ only by suffix, and each is looked up independently;
     * no lookup falls back from one to another.
     */
    ASK_FOR_MOTO_RESULT_CONFIRMATION_ALL_MATCH("AskForMotoResultConfirmationAllMatch"),
    ASK_FOR_MOTO_RESULT_CONFIRMATION_CVV_MATCH_ONLY("AskForMotoResultConfirmationCvvMatchOnly"),
    ASK_FOR_MOTO_RESULT_CONFIRMATION_ADDRESS_MATCH_ONLY("AskForMotoResultConfirmationAddressMatchOnly"),
    ASK_FOR_MOTO_RESULT_CONFIRMATION_DATA_NOT_CHECKED("AskForMotoResultConfirmationDataNotChecked"),
    ASK_FOR_MOTO_RESULT_CONFIRMATION_NO_DATA_MATCHES("AskForMotoResultConfirmationNoDataMatches"),
    ASKING_FOR_TIP_CONFIRMATION("AskingForTipConfirmation"),
    ASKING_FOR_TOTAL_AMOUNT_CONFIRMATION("AskingForTotalAmountConfirmation"),
    ASKING_FOR_CARD_DATA_INPUT("AskingForCardDataInput"),
    /**
     * The maximum-amount prompts are ordinary keys; any amount shown in them comes from the
     * arguments substituted into their placeholders.
     */
    MAXIMUM_TIP_AMOUNT("MaximumTipAmount"),
    MAXIMUM_TOTAL_AMOUNT("MaximumTotalAmount"),
    /**
     * The specific UPDATING_DEVICE_* keys and the general UPDATING_DEVICE key are unrelated
     * entries, and the server does not fall back from one to the other.
     */
    UPDATING_DEVICE_KEY_INJECTION("UpdatingDeviceKeyInjection"),
    UPDATING_DEVICE_FIRMWARE_UPDATE("UpdatingDeviceFirmwareUpdate"),
    UPDATING_DEVICE_CONFIGURATION_UPDATE("UpdatingDeviceConfigurationUpdate"),
    UPDATING_DEVICE_SOFTWARE_UPDATE("UpdatingDeviceSoftwareUpdate"),
    UPDATING_DEVICE("UpdatingDevice"),
    APPLICATION_SELECTION("ApplicationSelection"),
    PAYMENT_OPTIONS("PaymentOptions"),
    /**
     * The PROVIDER_* keys follow the same lookup path as every other constant; the prefix exists
     * only in the key strings.
     */
    PROVIDER_ACCESSORY_CONNECTING("ProviderAccessoryConnecting"),
    PROVIDER_ACCESSORY_DISCONNECTING("ProviderAccessoryDisconnecting"),
    PROVIDER_ACCESSORY_CHECKING_FOR_UPDATE("ProviderAccessoryCheckingForUpdate"),
    PROVIDER_ACCESSORY_CONFIGURING_CONNECTION_LINK("ProviderAccessoryConfiguringConnectionLink"),
    PROVIDER_ACCESSORY_UPDATING("ProviderAccessoryUpdating"),
    PROVIDER_ACCESSORY_WAITING_FOR_READER("ProviderAccessoryWaitingForReader"),
    PROVIDER_ACCESSORY_CONNECTING_PRINTER("ProviderAccessoryConnectingPrinter"),
    PROVIDER_ACCESSORY_WAITING_FOR_PRINTER("ProviderAccessoryWaitingForPrinter"),
    PROVIDER_TRANSACTION_QUERYING("ProviderTransactionQuerying"),
    PROVIDER_TRANSACTION_REGISTERING("ProviderTransactionRegistering"),
    PROVIDER_NOT_REFUNDABLE("ProviderNotRefundable"),
    PROVIDER_APPROVED("ProviderApproved"),
    PROVIDER_APPROVED_SIGNATURE_REQUIRED("ProviderApprovedSignatureRequired"),
    PROVIDER_APPROVED_PARTIALLY("ProviderApprovedPartially"),
    PROVIDER_ACCEPTED("ProviderAccepted"),
    PROVIDER_ACCEPTED_SIGNATURE_REQUIRED("ProviderAcceptedSignatureRequired"),
    PROVIDER_DECLINED("ProviderDeclined"),
    PROVIDER_ABORTED("ProviderAborted"),
    PROVIDER_FAILED("ProviderFailed"),
    PROVIDER_INCONCLUSIVE("ProviderInconclusive"),
    /**
     * COMPLETED, FAILED and ABORTED are distinct from the PROVIDER_* outcome keys above, so each
     * set needs its own asset entries.
     */
    COMPLETED("Completed"),
    FAILED("Failed"),
    ABORTED("Aborted"),
    BARCODE_SCANNER_ACTIVE("BarcodeScannerActive"),
    SCAN_CODE("ScanCode"),
    PROVIDER_COMPONENT_PRINTER_SENDING("ProviderComponentPrinterSending"),
    PROVIDER_COMPONENT_PRINTER_SENT("ProviderComponentPrinterSent"),
    PROVIDER_COMPONENT_PRINTER_ABORTED("ProviderComponentPrinterAborted"),
    PROVIDER_COMPONENT_PRINTER_FAILED("ProviderComponentPrinterFailed"),

    PROVIDER_COMPONENT_TIPPING_ASKING_FOR_TIP("ProviderComponentTippingAskingForTip"),

    /**
     * The selection titles and options are looked up the same way as the status prompts; nothing
     * in this enum separates menu text from status text.
     */
    DCC_CURRENCY_SELECTION_TITLE("DccCurrencySelectionTitle"),
    CREDIT_DEBIT_SELECTION_TITLE("CreditDebitSelectionTitle"),
    CREDIT_DEBIT_SELECTION_CREDIT("CreditDebitSelectionCredit"),
    CREDIT_DEBIT_SELECTION_DEBIT("CreditDebitSelectionDebit"),
    WAITING_FOR_CREDIT_DEBIT_SELECTION("WaitingForCreditDebitSelection"),
    WAITING_FOR_SHOPPER_SELECTION("WaitingForShopperSelection"),

    /**
     * The prompt to be issued on accessory(before signature) if verification result is VERIFICATION_RESULT_NOT_CHECKED
     **/
    VERIFICATION_RESULT_NOT_CHECKED("VerificationResultNotChecked"),
    /**
     * The prompt to be issued on accessory(before signature) if verification result is VERIFICATION_RESULT_NOT_PASSED
     **/
    VERIFICATION_RESULT_NOT_PASSED("VerificationResultNotPassed"),
    /**
     * The prompt to be issued on accessory(before signature) if verification result is VERIFICATION_RESULT_CVV
     **/
    VERIFICATION_RESULT_CVV("VerificationResultCvv"),
    /**
     * The prompt to be issued on accessory(before signature) if verification result is VERIFICATION_RESULT_ADDRESS_NUMBER
     **/
    VERIFICATION_RESULT_ADDRESS_NUMBER("VerificationResultAddress"),
    /**
     * The prompt to be issued on accessory(before signature) if verification result is VERIFICATION_RESULT_POSTAL_CODE
     **/
    VERIFICATION_RESULT_POSTAL_CODE("VerificationResultPostalCode"),

    /**
     * The contactless interaction keys share the "ContactlessInteraction" prefix in both the
     * constant name and the key string.
     */
    CONTACTLESS_INTERACTION_LIMIT_EXCEEDED("ContactlessInteractionLimitExceeded"),
    CONTACTLESS_INTERACTION_SEE_PHONE("ContactlessInteractionSeePhone"),
    CONTACTLESS_INTERACTION_ONE_CARD_ONLY("ContactlessInteractionOneCardOnly"),
    CONTACTLESS_INTERACTION_TRY_TAP_AGAIN("ContactlessInteractionTryTapAgain"),

    EXPIRED_CARD("ExpiredCard"),

    /**
     * The key drops the "Card" prefix that the constant name has, and lookup goes only by the key
     * string.
     */
    CARD_INVALID_START_DATE("InvalidStartDate"),


    LANGUAGE_SELECTION_TITLE("LanguageSelectionTitle"),

    /**
     * The prompt to be issued on accessory if a card is tested
     **/
    TEST_CARD("TestCard");

    /**
     * Holds the lookup key; it is final and set once per constant, so getKey always returns the
     * same string.
     */
    private final String mKey;

    /**
     * Called once for each constant during class initialization with the literal given in its
     * declaration.
     */
    LocalizationPrompt(String key) {
        mKey = key;
    }

    /**
     * Returns the raw key; the transaction-type and workflow variants are built from it by
     * LocalizationPromptParameters.getPrioritizedFullPrompts.
     */
    public String getKey() {
        return mKey;
    }


}
