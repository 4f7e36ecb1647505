package io.mpos.transactionprovider;

import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.provider.ProviderMode;
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener;
import io.mpos.transactionprovider.offline.OfflineModule;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.PrintLayout;

import java.util.Locale;

/**
 * The Provider class is the main entry point to work with the SDK. It is the facade for all available functionality.
 * As a developer with this class, you have access to different modules, each for their own category of actions.
 */
public interface TransactionProvider {

    /**
     * Gets the currently set merchant identifier
     * @return the merchant identifier
     */
    String getMerchantIdentifier();

    /**
     * Access to accessory related functions such as connecting, disconnecting and management of accessory processes.
     * @return the AccessoryModule associated with this provider
     */
    AccessoryModule getAccessoryModule();

    /**
     * Access to accessibility related features
     * @return the AccessibilityModule associated with this provider
     */
    AccessibilityModule getAccessibilityModule();

    /**
     * Access to different functionality provided by the payment processing.
     * @return the TransactionModule associated with this provider
     */
    TransactionModule getTransactionModule();

    /**
     * Access to different functionality provided by the offline mode, if available
     * @return the OfflineModule associated with this provider
     */
    OfflineModule getOfflineModule();

    /**
     * Get an instance of the LocalizationToolbox class, to use some of its helper methods
     * @return an instance of the LocalizationToolbox class
     */
    LocalizationToolbox getLocalizationToolbox();

    /**
     * Set the credentials to use. These can be the merchants own or the Developer Demo credentials.
     * @param mode The mode of the provider
     * @param merchantIdentifier The Merchant Identifier to use
     * @param merchantSecret The Merchant Secret to use
     */
    void setMerchantCredentials(ProviderMode mode, String merchantIdentifier, String merchantSecret);

    /**
     * Set the credentials to use. These can be the merchants own or the Developer Demo credentials.
     * @param merchantIdentifier The Merchant Identifier to use
     * @param merchantSecret The Merchant Secret to use
     */
    @Deprecated
    void setMerchantCredentials(String merchantIdentifier, String merchantSecret);

    /**
     * Set the locale for this sdk instance in order to display strings in the correct language
     */
    void setLocale(Locale locale);

    /**
     * Set the max character length of a single receipt line.
     */
    void setMaxReceiptLineLength(int value);

    /**
     * Reads a card from a given accessory such as a smart card reader.
     * @param accessoryParameters The parameters (especially the accessory) as returned by the AccessoryModule accessory connection and management functionality
     * @param readCardProcessListener The listener that handles the different callbacks of a CardProcess
     * @return the card reading process
     */
    CardProcess readCard(AccessoryParameters accessoryParameters, ReadCardProcessListener readCardProcessListener);

    /**
     * Print a custom layout on a printer provided by the accessory in the accessoryParameters when calling the method
     * @param printLayout The custom layout that the receipt should be on
     * @param accessoryParameters The parameters (especially the accessory) as returned by the AccessoryModule accessory connection and management functionality
     * @param printingProcessListener The listener used to receive callbacks from PrintingProcess
     * @return the printing process
     */
    PrintingProcess customPrint(PrintLayout printLayout, AccessoryParameters accessoryParameters, PrintingProcessListener printingProcessListener);

    /**
     * Reprint the customer receipt for the given transaction identifier (transaction.getIdentifier()).
     * @param transactionIdentifier The transaction identifier of the transaction that should be reprinted
     * @param accessoryParameters The parameters (especially the accessory) as returned by the AccessoryModule accessory connection and management functionality
     * @param printingProcessListener The listener used to receive callbacks from PrintingProcess
     * @return the printing process
     */
    PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener printingProcessListener);

    /**
     * Reprint the customer receipt for the given transaction identifier (transaction.getIdentifier()).
     * @param transactionIdentifier The transaction identifier of the transaction that should be reprinted
     * @param accessoryParameters The parameters (especially the accessory) as returned by the AccessoryModule accessory connection and management functionality
     * @param printingProcessListener The listener used to receive callbacks from PrintingProcess
     * @param allowDuplicate Determines if this receipt can be a duplicate
     * @return the printing process
     */
    PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener printingProcessListener, boolean allowDuplicate);

    /**
     * Reprint the merchant receipt for the given transaction identifier (transaction.getIdentifier()).
     * @param transactionIdentifier The transaction identifier of the transaction that should be reprinted
     * @param accessoryParameters The parameters (especially the accessory) as returned by the AccessoryModule accessory connection and management functionality
     * @param printingProcessListener The listener used to receive callbacks from PrintingProcess
     * @return the printing process
     */
    PrintingProcess printMerchantReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener printingProcessListener);

    /**
     * Reprint the merchant receipt for the given transaction identifier (transaction.getIdentifier()).
     * @param transactionIdentifier The transaction identifier of the transaction that should be reprinted
     * @param accessoryParameters The parameters (especially the accessory) as returned by the AccessoryModule accessory connection and management functionality
     * @param printingProcessListener The listener used to receive callbacks from PrintingProcess
     * @param allowDuplicate Determines if this receipt can be a duplicate
     * @return the printing process
     */
    PrintingProcess printMerchantReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener printingProcessListener, boolean allowDuplicate);

    /**
     * Start a transaction process using transaction parameters to set different attributes of the transaction
     * @param parameters The parameters describing the transaction
     * @param accessoryParameters The parameters (especially the accessory) as returned by the AccessoryModule accessory connection and management functionality
     * @param listener The listener used for the callbacks
     * @return a TransactionProcess
     */
    TransactionProcess startTransaction(TransactionParameters parameters, AccessoryParameters accessoryParameters, TransactionProcessWithRegistrationListener listener);

    /**
     * Start a transaction process using transaction parameters to set different attributes of the transaction
     * @param transactionParameters The parameters describing the transaction
     * @param accessoryParameters The parameters (especially the accessory) as returned by the AccessoryModule accessory connection and management functionality
     * @param processParameters Parameters used for the specifics tweaks when handling the transaction
     * @param listener The listener used for the call backs
     * @return a TransactionProcess
     */
    TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessParameters processParameters, TransactionProcessWithRegistrationListener listener);

    /**
     * Start a transaction process for an account.
     *
     * @param parameters The parameters describing the transaction
     * @param accountParameters The parameters of the account to use
     * @param listener The listener used for the callbacks
     * @return a TransactionProcess
     */
    TransactionProcess startTransaction(TransactionParameters parameters, AccountParameters accountParameters, BasicTransactionProcessWithRegistrationListener listener);

    /**
     * Start an amend process using transaction parameters to set different attributes of the transaction
     * @param amendTransactionParameters The parameters describing the amendment
     * @param listener The listener used for the call backs
     * @return a TransactionProcess
     */
    TransactionProcess amendTransaction(TransactionParameters amendTransactionParameters, BasicTransactionProcessListener listener);

    /**
     * Continue the previously registered transaction with the accessories provided in the AccessoryParameters
     *
     * @param transactionIdentifier The identifier of the registered transaction
     * @param accessoryParameters The parameters (especially the accessory) as returned by the AccessoryModule accessory connection and management functionality
     * @param transactionProcessListener The listener that handles the different callbacks of a TransactionProcess
     * @return a TransactionProcess
     */
    TransactionProcess startTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessListener transactionProcessListener);

    /**
     * Continue the previously registered transaction with the accessories provided in the AccessoryParameters
     *
     * @param transactionIdentifier The identifier of the registered transaction
     * @param accessoryParameters The parameters (especially the accessory) as returned by the AccessoryModule accessory connection and management functionality
     * @param processParameters Parameters used for the specifics tweaks when handling the transaction
     * @param transactionProcessListener The listener that handles the different callbacks of a TransactionProcess
     * @return a TransactionProcess
     */
    TransactionProcess startTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessParameters processParameters, TransactionProcessListener transactionProcessListener);

    /**
     * Continue the previously registered transaction for an account.
     *
     * @param transactionIdentifier The identifier of the registered transaction
     * @param accountParameters The parameters of the account to use
     * @param listener The listener used for the callback
     * @return a TransactionProcess
     */
    TransactionProcess startTransaction(String transactionIdentifier, AccountParameters accountParameters, BasicTransactionProcessWithRegistrationListener listener);

    /**
     * Synchronizes configuration and reports progress and the result through the given listener.
     */
    void synchronizeConfiguration(SynchronizeConfigurationProcessListener configurationListener);

    /**
     * Starts a barcode scan on the accessory from accessoryParameters with the given scan
     * settings. It returns the running process, and its callbacks go to the listener.
     */
    BarcodeScanProcess startBarcodeScan(AccessoryParameters accessoryParameters, StartScanParameters scanParameters, BarcodeScanProcessListener barcodeScanProcessListener);
}
