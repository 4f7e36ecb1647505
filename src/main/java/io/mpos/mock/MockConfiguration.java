package io.mpos.mock;

import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Configuration helper for {@link io.mpos.test.provider.mock.SandboxProvider}.
 */
public interface MockConfiguration {

    /**
     * Getter and setter pairs hold one behaviour each for the sandbox provider. The enums below
     * list the possible outcomes each pair selects.
     */
    AccessoryConnectionBehavior getAccessoryConnectionBehavior();

    void setAccessoryConnectionBehavior(AccessoryConnectionBehavior behavior);

    /**
     * The EnumSet-valued pairs select any combination of their flags rather than a single outcome.
     * An empty set is a valid value with no flag on.
     */
    EnumSet<PaymentAccessoryExtraFeature> getPaymentAccessoryExtraFeatures();

    void setPaymentAccessoryExtraFeatures(EnumSet<PaymentAccessoryExtraFeature> extraFeatures);

    AccessoryUpdateBehavior getUpdateBehavior();

    void setUpdateBehavior(AccessoryUpdateBehavior updateBehavior);

    EnumSet<AccessoryUpdateRequirementComponent> getUpdateRequirementComponents();

    void setUpdateRequirementComponents(EnumSet<AccessoryUpdateRequirementComponent> components);

    GatewayBehavior getGatewayBehavior();

    void setGatewayBehavior(GatewayBehavior gatewayBehavior);

    EnumSet<GatewayFeature> getSupportedGatewayFeatures();

    void setSupportedGatewayFeatures(EnumSet<GatewayFeature> gatewayFeaturesSet);

    EnumSet<GatewayOptions> getGatewayOptions();

    void setGatewayOptions(EnumSet<GatewayOptions> gatewayOptionsSet);

    SynchronizeConfigurationBehavior getSynchronizeConfigurationBehavior();

    void setSynchronizeConfigurationBehavior(SynchronizeConfigurationBehavior behavior);

    SubmitTransactionsBatchBehavior getSubmitTransactionBehavior();

    void setSubmitTransactionsBatchBehavior(SubmitTransactionsBatchBehavior submitTransactionsBehavior);

    OfflineConfigurationBehavior getOfflineConfigurationBehavior();

    void setOfflineConfigurationBehavior(OfflineConfigurationBehavior behavior);

    WhitelistBehavior getWhitelistBehavior();

    void setWhitelistBehavior(WhitelistBehavior behavior);

    EnumSet<AccessoryComponentType> getSupportedAccessoryComponentTypes();

    void setSupportedAccessoryComponentTypes(EnumSet<AccessoryComponentType> behavior);

    /**
     * The getter is spelled "Behaviour" while its setter is spelled "Behavior"; a search for one
     * spelling misses the other.
     */
    ReadCardBehavior getReadCardBehaviour();

    void setReadCardBehavior(ReadCardBehavior behavior);

    AskForCardDataWithParametersBehavior getAskForCardDataWithParametersBehavior();

    void setAskForCardDataWithParametersBehavior(AskForCardDataWithParametersBehavior askForCardDataWithParametersBehavior);

    AskForConfirmationInteractionComponentBehavior getAskForConfirmationInteractionComponentBehavior();

    void setAskForConfirmationInteractionComponentBehavior(AskForConfirmationInteractionComponentBehavior askForConfirmationInteractionComponentBehavior);

    AskForNumberInteractionComponentBehavior getAskForNumberInteractionComponentBehavior();

    void setAskForNumberInteractionComponentBehavior(AskForNumberInteractionComponentBehavior askForNumberInteractionComponentBehavior);

    TippingAccessoryComponentBehavior getTippingAccessoryComponentBehavior();

    void setTippingAccessoryComponentBehavior(TippingAccessoryComponentBehavior tippingAccessoryComponentBehavior);

    PrinterAccessoryComponentBehavior getPrinterAccessoryComponentBehavior();

    void setPrinterAccessoryComponentBehavior(PrinterAccessoryComponentBehavior printerAccessoryComponentBehavior);

    BarcodeScannerBehavior getBarcodeScannerBehavior();

    void setBarcodeScannerBehavior(BarcodeScannerBehavior barcodeScannerBehavior);

    AlternativePaymentApprovalBehavior getAlternativePaymentApprovalBehavior();

    void setAlternativePaymentApprovalBehavior(AlternativePaymentApprovalBehavior alternativePaymentApprovalBehavior);

    VerificationResultsBehavior getVerificationResultsBehavior();

    void setVerificationResultsBehavior(VerificationResultsBehavior verificationResultsBehavior);

    PaymentAccessoryBehavior getPaymentAccessoryBehavior();

    void setPaymentAccessoryBehavior(PaymentAccessoryBehavior paymentAccessoryBehavior);

    PaymentAccessorySource getPaymentAccessorySource();

    void setPaymentAccessorySource(PaymentAccessorySource paymentAccessorySource);

    EnumSet<PaymentAccessoryOptions> getPaymentAccessoryOptions();

    void setPaymentAccessoryOptions(EnumSet<PaymentAccessoryOptions> paymentAccessoryOptions);

    GatewayProvisioningBehavior getGatewayProvisioningBehavior();

    void setGatewayProvisioningBehavior(GatewayProvisioningBehavior gatewayProvisioningBehavior);

    DccLookupBehavior getDccLookupBehavior();

    void setDccLookupBehavior(DccLookupBehavior dccLookupBehavior);

    DccSelectionBehavior getDccSelectionBehavior();

    void setDccSelectionBehavior(DccSelectionBehavior dccSelectionBehavior);

    /**
     * Allowed sources and blocked types together shape the gateway processing options. The map
     * pairs a transaction type with the schemes blocked for it.
     */
    EnumSet<PaymentDetailsSource> getGatewayProcessingOptionsAllowedSources();

    void setGatewayProcessingOptionsAllowedSources(EnumSet<PaymentDetailsSource> allowedSources);

    Map<TransactionType, Set<PaymentDetailsScheme>> getGatewayProcessingOptionsBlockedTransactionTypes();

    void setGatewayProcessingOptionsBlockedTransactionTypes(Map<TransactionType, Set<PaymentDetailsScheme>> gatewayProcessingOptionsBlockedTransactionTypes);

    PaymentDetailsScheme getPaymentDetailsScheme();

    void setPaymentDetailsScheme(PaymentDetailsScheme paymentDetailsScheme);

    EnumSet<ProcessingOptions.Behavior> getProcessingWorkflowBehaviors();

    void setProcessingWorkflowBehaviors(EnumSet<ProcessingOptions.Behavior> processingWorkflowBehaviors);

    /**
     * BigDecimal keeps the limit exact; compare values with compareTo, since equals also compares
     * scale.
     */
    BigDecimal getNoCvmLimit();

    void setNoCvmLimit(BigDecimal noCvmLimit);

    /**
     * The only pair declared setter before getter; its order has no effect.
     */
    void setWorkflowTypeForSessionLookups(TransactionWorkflowType workflowType);

    TransactionWorkflowType getWorkflowTypeForSessionLookups();

    /**
     * Returns every setting above to its default. The defaults are whatever the implementing class
     * defines.
     */
    void resetToDefaults();

    //
    // -------------------- Enums --------------------
    //
    /**
     * Verification Results Behavior -> See what is returned during the execution of a transaction, after the the Gateway does IAV verifications and the `executeTransaction` completes.
     *
     * @see MockConfiguration#setVerificationResultsBehavior
     */
    enum VerificationResultsBehavior {
        /**
         * All data matches
         */
        ALL_MATCH,

        /**
         * CVV Match only
         */
        CVV_MATCH_ONLY,

        /**
         * Address Match only
         */
        ADDRESS_MATCH_ONLY,

        /**
         * Gateway do not have data to verify
         */
        NO_DATA_MATCHES,

        /**
         * Verifications not done
         */
        DATA_NOT_CHECKED
    }

    /**
     *  The behaviour of what the barcode scanners will be returning. Only applies to {@link io.mpos.accessories.components.AccessoryComponentType#BARCODE_SCANNER}.
     *  @see MockConfiguration#setBarcodeScannerBehavior(BarcodeScannerBehavior)
     */
    enum BarcodeScannerBehavior {
        /**
         * Return a successful scan
         */
        SUCCESSFUL_SINGLE_SCAN,
        /**
         * Counterpart to SUCCESSFUL_SINGLE_SCAN, selecting more than one scan result instead of
         * one.
         */
        SUCCESSFUL_MULTIPLE_SCANS,

        /**
         * Return a failed scan
         */
        FAILED,

        /**
         * Return an aborted scan
         */
        ABORTED
    }

    /**
     * The behaviour of what the DCC Lookup will be returning. {@link io.mpos.transactions.Currency#CHF}, {@link io.mpos.transactions.Currency#USD}, {@link io.mpos.transactions.Currency#EUR}
     * will successfully be returned, while {@link io.mpos.transactions.Currency#GBP} will return with "Same Currencies". Any other currency code
     * will return Not Successful.
     *
     * @see MockConfiguration#setDccLookupBehavior(MockConfiguration.DccLookupBehavior)
     */
    enum DccLookupBehavior {
        /**
         * Returns a successful DCC Lookup
         */
        SUCCESSFUL,

        /**
         * Returns a not successful DCC Lookup (Considered 'abortion' scenario)
         */
        NOT_SUCCESSFUL,

        /**
         * Returns a successful DCC Lookup where both currencies are the same. (Also counted as "not successful" scenario)
         */
        SAME_CURRENCY,

        /**
         * Returns a DCC Lookup with an Error
         */
        ERROR
    }

    /**
     * The behaviour of what the DCC Selection will be returning.
     *
     * @see MockConfiguration#setDccSelectionBehavior(MockConfiguration.DccSelectionBehavior)
     */
    enum DccSelectionBehavior {
        /**
         * Chooses the Original Currency
         */
        ORIGINAL_SELECTED,
        /**
         * Chooses the Converted Currency from DCC Lookup
         */
        CONVERTED_SELECTED,

        /**
         * User aborts it, eventually the Sandbox Provider will return null for GetDccLookupResults
         */
        ABORTED,
    }

    /**
     * The behaviour that will make the {@link io.mpos.accessories.configuration.OfflineConfigurationService#retrieveExpiringOfflineConfiguration(String, MposUiConfiguration, OfflineConfigurationListener)}
     * return an Offline Configuration or not.
     *
     * @see MockConfiguration#setOfflineConfigurationBehavior(OfflineConfigurationBehavior)
     */
    enum OfflineConfigurationBehavior {
        /**
         * Returns a Offline Configuration within the `retrieveExpiringOfflineConfiguration` method
         */
        PRESENT,

        /**
         * Returns null at the successful callback. Non-existing Offline Configuration is treated as the same thing
         */
        NOT_PRESENT
    }

    /**
     *  The behaviour of what the Alternative Payments will be returning. Online it will go a Different Payment Page which has to be accepted with an OTP.
     *
     *  @see MockConfiguration#setAlternativePaymentApprovalBehavior(AlternativePaymentApprovalBehavior)
     */
    enum AlternativePaymentApprovalBehavior {
        /**
         * The Alternative Payment won't go to the external payment page. All the details and Transaction approvals happen in the SDK and the Gateway
         * Response has to be considered as the final response of the transaction.
         */
        OFFLINE,

        /**
         * The Alternative Payment will go to the external payment page. All the details and Transaction approvals are happening in the External Page.
         * The SDK has to wait until its Gateway Authorization with an Authorization code.
         */
        ONLINE
    }

    /**
     * The behaviour of what the {@link io.mpos.accessories.configuration.ConfigurationService#synchronizeConfiguration(String, MposUiConfiguration, AccessoryParameters, ConfigurationListener)}
     * will be returning. Only applicable to the Configuration Service
     *
     * @see MockConfiguration#setSynchronizeConfigurationBehavior(SynchronizeConfigurationBehavior)
     */
    enum SynchronizeConfigurationBehavior {
        /**
         * Returns a successful Configuration Sync
         */
        SUCCESS,

        /**
         * Returns an error in the Configuration Sync
         */
        ERROR
    }

    /**
     * The behaviour of what will be returned in the {@link PaymentAccessoryManager#submitTransactionsBatchAsyncWithParameters(AccessoryParameters, TransactionsBatchListener)}
     * when Submit Batch command will be called
     *
     * @see MockConfiguration#setSubmitTransactionsBatchBehavior(SubmitTransactionsBatchBehavior)
     */
    enum SubmitTransactionsBatchBehavior {
        /**
         * It will be successful and the Transactions Batch will be returned
         */
        SUCCESS,

        /**
         * The Submit Transactions Batch will return an error
         */
        ERROR,

        /**
         * The Submit Transactions Batch will return an empty Transaction reference list
         */
        PENDING_MANUAL_REVIEW
    }

    /**
     * Following they are the Supported Gateway Features:
     *     - READ_LOYALTY_CARD: When we can read a loyalty card code through Swipe. {@link MposUi#loyaltyWorkflow()} {@link io.mpos.ui.shared.model.MposUiConfiguration#getGatewayFeatures()}
     *     - OFFLINE_TRANSACTIONS: Offline Transactions to be submitted later through {@link PaymentAccessoryManager#submitTransactionsBatchAsyncWithParameters(AccessoryParameters, TransactionsBatchListener)}
     *
     * @see MockConfiguration#setSupportedGatewayFeatures(EnumSet)
     */
    enum GatewayFeature {
        /**
         * {@link GatewayFeature}.READ_LOYALTY_CARD is enabled. When we can read a Loyalty card code through Swipe. {@link MposUi#loyaltyWorkflow()} {@link io.mpos.ui.shared.model.MposUiConfiguration#getGatewayFeatures()}
         */
        READ_LOYALTY_CARD,

        /**
         * Offline Transactions to be submitted later through {@link PaymentAccessoryManager#submitTransactionsBatchAsyncWithParameters(AccessoryParameters, TransactionsBatchListener)}
         */
        OFFLINE_TRANSACTIONS
    }

    /**
     * Outcomes for a card read. IS_BUSY corresponds to a component already occupied, distinct from
     * FAILED.
     */
    enum ReadCardBehavior {
        CARD_SWIPED,
        ABORTED,
        FAILED,
        IS_BUSY
    }

    /**
     * Outcomes when asking for card data: success, the user aborting, or a failure.
     */
    enum AskForCardDataWithParametersBehavior {
        SUCCESS,
        USER_ABORTED,
        FAILED
    }

    /**
     * Selects which key the confirmation prompt reports as pressed, or that the component is busy.
     */
    enum AskForConfirmationInteractionComponentBehavior {
        OK_PRESSED,
        CANCEL_PRESSED,
        BACK_PRESSED,
        NUMERIC_PRESSED,
        IS_BUSY
    }

    /**
     * Outcomes for a number prompt: a value entered, an abort, or a busy component.
     */
    enum AskForNumberInteractionComponentBehavior {
        SUCCESS,
        ABORT,
        IS_BUSY
    }

    /**
     * Outcomes for tipping: an entered tip, no tip, or an error.
     */
    enum TippingAccessoryComponentBehavior {
        ENTERED,
        NO_TIP,
        ERROR
    }

    /**
     * Printer states to simulate. EMPTY_PAPER and COVER_OPEN correspond to the paper and cover
     * printer error types.
     */
    enum PrinterAccessoryComponentBehavior {
        NORMAL,
        EMPTY_PAPER,
        COVER_OPEN
    }

    /**
     * Decides whether the currently connected accessory is part of the whitelist result.
     */
    enum WhitelistBehavior {
        INCLUDE_CONNECTED,
        EXCLUDE_CONNECTED
    }

    /**
     * Gateway Options For example:
     *     - REQUIRE_IDENTIFICATION: will ask the user if first/last name is needed at the end of a transaction
     *
     * @see MockConfiguration#setGatewayOptions(EnumSet)
     */
    enum GatewayOptions {
        /**
         * Non of the above set
         */
        NONE,

        /**
         * Will ask for identification in the end of the transaction
         */
        REQUIRE_IDENTIFICATION,

        /**
         * If the transaction should be asked for DCC Support.
         */
        DCC_SUPPORTED
    }

    /**
     * The behaviour of what the Mock Accessory Management Service will be returning when {@link AccessoryManager#discoverAccessoriesWithParametersAsync(AccessoryParameters, AccessoryListener)} and
     * the {@link AccessoryManager#connectAccessoryAsync(Accessory, AccessoryListener)}
     */
    enum AccessoryConnectionBehavior {
        /**
         * Outcomes for discovering and connecting accessories; BUSY and NOT_FOUND correspond to
         * the accessory busy and not found error types.
         */
        SUCCESS,
        BUSY,
        NOT_FOUND
    }

    /**
     * The behaviour in regards to the Accessory Updates.
     * Current events come from {@link AccessoryManager#checkAccessoryForNecessaryUpdate(String, AccessoryUpdateRequirement, AccessoryUpdateListener)}:
     */
    enum AccessoryUpdateBehavior {
        /**
         * No Accessory Updates will be available
         */
        NO_UPDATE,

        /**
         * Update is available and required
         */
        UPDATE_AVAILABLE_AND_REQUIRED,

        /**
         * Error during check if any update is needed
         */
        ERROR_DURING_CHECK_REQUIREMENTS,

        /**
         * Error during update. Returned through {@link AccessoryUpdateListener#onAccessoryUpdateError(AccessoryUpdateRequirement, AccessoryError)}
         */
        ERROR_DURING_UPDATE
    }

    /**
     * Outcome of gateway provisioning, either success or an error.
     */
    enum GatewayProvisioningBehavior {
        SUCCESS,
        ERROR
    }

    /**
     * The behaviour that the Mock Gateway should be returning in
     * {@link MockGatewayProvider} {@link PaymentGatewayAdapter#verifyAndFixMerchantDataAsync(MerchantConfiguration, PaymentGatewayAdapterVerifyMerchantDataListener)}
     * <p>
     * The Gateway returns approved and declined transactions. The behaviour enums defines what should the Mock Gateway return
     * during the processing.
     *
     * @see MockConfiguration#setGatewayBehavior(GatewayBehavior)
     */
    enum GatewayBehavior {
        /**
         * Approval variants. The INCONCLUSIVE entries name the step, execute or finalize, where an
         * approval ends inconclusive. APPROVE_DURING_VOID approves within a void.
         */
        APPROVE,
        APPROVE_PARTIALLY,
        APPROVE_EARLY,
        APPROVE_INCONCLUSIVE_EXECUTE,
        APPROVE_INCONCLUSIVE_FINALIZE,
        APPROVE_DURING_VOID,

        /* The transaction is declined by the gateway. */
        DECLINE,

        /* 	Application is forbidden at the gateway. */
        DECLINE_FORBIDDEN_APPLICATION,

        /* Merchant data can't be verified by the Gateway/Cannot be verified by the accessory */
        DECLINE_VERIFICATION_FAILED,

        /* 	An error occurred during the register for the transaction. */
        ERROR_DURING_REGISTER,

        /* An error occurred during the lookup for the transaction. */
        ERROR_DURING_LOOKUP,

        /* An error occurred during the lookup, reported as a transaction error. */
        ERROR_DURING_LOOKUP_TRANSACTION_ERROR,

        /* An error occurred during the execution for the transaction. */
        ERROR_DURING_EXECUTE,

        /* An error occurred during the finalization or void for the transaction. */
        ERROR_DURING_FINALIZE_OR_VOID,

        /* An inconclusive outcome occurred during the execution for the transaction. */
        INCONCLUSIVE_DURING_EXECUTE,

        /* An inconclusive outcome occurred during the finalization or void for the transaction. */
        INCONCLUSIVE_DURING_FINALIZE_OR_VOID,

        /* Accessory is not whitelisted for the transaction */
        ACCESSORY_NOT_WHITELISTED,

        /* Strong Customer Authentication steering: card requires ONLINE pin. */
        SCA_REQUEST_ONLINE_PIN,

        /* Strong Customer Authentication steering: card requires a second tap. */
        SCA_REQUEST_SECOND_TAP,

        /* Strong Customer Authentication steering: card requires a fallback to ICC. */
        SCA_FALLBACK_TO_ICC,

        /* Incremental Authorization is not possible. */
        INCREMENTAL_AUTH_NOT_POSSIBLE,

        /* Incremental Authorization is not supported by this card. */
        INCREMENTAL_AUTH_NOT_SUPPORTED_BY_CARD;
    }

    /**
     * {@link PaymentAccessoryExtraFeature} The behaviour in regards to the Payment Accessory Extra Features. There are 2 possible values:
     *
     * @see MockConfiguration#setPaymentAccessoryExtraFeatures(EnumSet)
     */
    enum PaymentAccessoryExtraFeature {
        /**
         * NFC Payment Accessory Extra Feature option to be applied in {@link PaymentAccessoryManager#connectAccessoryWithParametersAsync(AccessoryParameters, AccessoryListener)}.
         */
        NFC,

        /**
         * SCA Payment Accessory Extra Feature option to be applied in {@link PaymentAccessoryManager#connectAccessoryWithParametersAsync(AccessoryParameters, AccessoryListener)}.
         */
        SCA
    }

    /**
     * Card entry path simulated on the payment accessory. ICC_WITH_MULTIPLE_APPS is chip with more
     * than one application on the card.
     */
    enum PaymentAccessorySource {
        ICC,
        ICC_WITH_MULTIPLE_APPS,
        MAGSTRIPE,
        NFC
    }

    /**
     * The behaviour in regards to the Payment Accessory Options.
     *
     * @see MockConfiguration#setPaymentAccessoryOptions(EnumSet)
     */
    enum PaymentAccessoryOptions {
        /**
         * {@link PaymentAccessoryOptions}.NONE not a feature set in any of the Payment Transactions.
         */
        NONE,

        /**
         * {@link PaymentAccessoryOptions}.ONLINE_PIN feature called in {@link PaymentAccessoryManager#createTransactionWithParametersAsync(AccessoryParameters, TransactionProviderListener)}.
         * This will be assigned as {@link PaymentAccessoryOptions} to {@link AccessoryParameters}.
         * Basically it asks for the Pin Entry and the Pin Entry is considered successful.
         * After that we have a {@link TransactionProcessingDetailsCvmPinVerified}
         */
        ONLINE_PIN,

        /**
         * {@link PaymentAccessoryOptions}.PIN_ASK_OK feature called in {@link PaymentAccessoryManager#createTransactionWithParametersAsync(AccessoryParameters, TransactionProviderListener)}.
         * This will be assigned as {@link PaymentAccessoryOptions} to {@link AccessoryParameters}.
         * Basically it asks for the Pin Entry and the Pin Entry can be successful and the PIN will be accepted.
         * After that we have a {@link TransactionProcessingDetailsCvmPinVerified}
         */
        PIN_ASK_OK,

        /**
         * {@link PaymentAccessoryOptions}.PIN_WRONG feature called in {@link PaymentAccessoryManager#createTransactionWithParametersAsync(AccessoryParameters, TransactionProviderListener)}.
         * This will be assigned as {@link PaymentAccessoryOptions} to {@link AccessoryParameters}.
         * Basically it asks for the Pin Entry and the Pin Entry can fail and the PIN will not be accepted.
         * After that we have a {@link TransactionProcessingDetailsCvmPinNotVerified}
         */
        PIN_WRONG,

        /**
         * {@link PaymentAccessoryOptions}.PIN_RETRY feature called in {@link PaymentAccessoryManager#createTransactionWithParametersAsync(AccessoryParameters, TransactionProviderListener)}.
         * This will be assigned as {@link PaymentAccessoryOptions} to {@link AccessoryParameters}.
         * Basically it asks for the Pin Entry and the Pin Entry can fail and the PIN will not be accepted. The SDK will have {@link AccessoryEventType#INCORRECT_PIN_TRY_AGAIN} event.
         * After a successful try, we then will have a {@link TransactionProcessingDetailsCvmPinVerified}.
         */
        PIN_RETRY,

        /**
         * {@link PaymentAccessoryOptions}.PIN_LAST_TRY feature called in {@link PaymentAccessoryManager#createTransactionWithParametersAsync(AccessoryParameters, TransactionProviderListener)}.
         * This will be assigned as {@link PaymentAccessoryOptions} to {@link AccessoryParameters}.
         * Basically it asks for the Pin Entry and the Pin Entry can fail and the PIN will not be accepted. The SDK will have {@link AccessoryEventType#INCORRECT_PIN_TRY_AGAIN} event.
         * Then the next try will be the last one and by that moment the {@link AccessoryEventType#INCORRECT_PIN_LAST_TRY} will be emitted. A failure at the PIN Verification will be done which means the sequence of the transaction will
         * be aborted.
         * In the end we will have a {@link TransactionProcessingDetailsCvmPinNotVerified}. The transaction status will be aborted.
         */
        PIN_LAST_TRY,

        /**
         * {@link PaymentAccessoryOptions}.PIN_BYPASS feature called in {@link PaymentAccessoryManager#createTransactionWithParametersAsync(AccessoryParameters, TransactionProviderListener)}.
         * This will be assigned as {@link PaymentAccessoryOptions} to {@link AccessoryParameters}.
         * Basically it asks for the Pin Entry and the Pin Entry is successful.
         * After that we have a {@link TransactionProcessingDetailsCvmPinBypassed}.
         */
        PIN_BYPASS,

        /**
         * {@link PaymentAccessoryOptions}.ASK_SIGNATURE in {@link PaymentAccessoryManager#executeTransactionWithParametersAsync(AccessoryParameters, TransactionProviderListener)} will ask for the signature
         * being entered.
         * The SDK will have a {@link io.mpos.Components#askForSignature(Bitmap, AskForConfirmationInteractionComponentListener)}
         */
        ASK_SIGNATURE;
    }

    /**
     * The outcome of a given transaction. Whether or not will need to pass through Pin Entry.
     */
    enum PaymentAccessoryBehavior {
        /**
         * This will be the default Behavior. It goes through a standard transaction during the {@link PaymentAccessoryManager#executeTransactionWithParametersAsync(AccessoryParameters, TransactionProviderListener)}
         * - Pin Entry {@link AccessoryEventType#CVM_PIN_REQUEST}
         * - Signature {@link io.mpos.Components#askForSignature(Bitmap, AskForConfirmationInteractionComponentListener)}
         * And then approves it successfully
         */
        APPROVE,

        /**
         * Denies Offline a given transaction. No Pin Entry involved.
         * Soon the transaction will be denied (`Declined`)
         */
        DECLINE_OFFLINE,

        /**
         * Denies Online. The payment gateway will be always DECLINED.
         * P.S.: It goes though the PIN ENTRY
         */
        DECLINE_ONLINE,

        /**
         * Abort a given transaction. No Pin Entry involved it will abort before that.
         * Soon the Transaction will be Aborted before having had a Pin Entry.
         */
        ABORT,

        /**
         * Fails a given transaction. No Pin Entry involved, it will fail before that.
         * Soon the Transaction will be with an error `AccessoryErrors.UNKNOWN` before having had a Pin Entry.
         */
        ERROR
    }
}
