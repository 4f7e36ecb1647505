/*
 * Declares the contract of a payment provider: finding, connecting, updating and provisioning
 * accessories; starting, continuing and aborting transactions; capture, refund, tip adjust,
 * incremental authorization, lookups, queries and receipts; and the factories and options that go
 * with them. Apart from connectToAccessory and the getters, every method returns void, so a caller
 * can only learn the outcome through a listener of the matching type registered here.
 * DefaultIncrementalAuthorizationTransactionListener shows the expected life cycle: it reacts only
 * to callbacks that carry its own request's parameters, and it removes itself from the provider
 * once it has handled the result.
 */
package io.mpos.provider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.PaymentDetailsFactory;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.AccessoryProvisionListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.provider.listener.IncrementalAuthorizationTransactionListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TipAdjustTransactionListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionresponse.TransactionActionResponseFactory;
import io.mpos.transactions.actionsupport.TransactionActionSupportFactory;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Locale;

/**
 * Each listener type has one add method and one matching remove method. Pass the same instance to
 * both, because removing it is how a listener stops receiving callbacks.
 */
public interface Provider {

    /**
     * abort the running transaction.
     */
    void abortTransaction(Transaction transaction) throws MposRuntimeException;
    /**
     * Identifies the transaction by its session identifier string, for callers that no longer hold
     * the Transaction object, and takes an explicit AbortReason.
     */
    void abortTransaction(String sessionIdentifier, AbortReason abortReason);
    /**
     * Like the one-argument overload, this takes the Transaction itself, and it adds an explicit
     * AbortReason.
     */
    void abortTransaction(Transaction transaction, AbortReason abortReason) throws MposRuntimeException;

    /**
     * add/remove the capture transaction listener.
     */
    void addCaptureTransactionListener(CaptureTransactionListener captureTransactionListener);
    void removeCaptureTransactionListener(CaptureTransactionListener captureTransactionListener);
    void addTransactionListener(TransactionListener transactionListener);
    void removeTransactionListener(TransactionListener transactionListener);

    /**
     * add/remove the refund transaction listener.
     */
    void addTransactionRefundListener(RefundTransactionListener refundTransactionListener);
    void removeTransactionRefundListener(RefundTransactionListener refundTransactionListener);


    /**
     * add/remove the transaction register listener.
     */
    void addTransactionRegisterListener(TransactionRegisterListener transactionRegisterListener);
    void removeTransactionRegisterListener(TransactionRegisterListener transactionRegisterListener);

    /**
     * add/remove the tip adjust transaction listener.
     */
    void addTipAdjustTransactionListener(TipAdjustTransactionListener tipAdjustTransactionListener);
    void removeTipAdjustTransactionListener(TipAdjustTransactionListener tipAdjustTransactionListener);

    /**
     * add/remove the incremental authorization transaction listener.
     */
    void addIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener incrementalAuthorizationTransactionListener);
    void removeIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener incrementalAuthorizationTransactionListener);


    /**
     * add/remove the lookup transaction with transaction identifier listener.
     */
    void addTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener transactionLookupWithTransactionIdentifierListener);
    void removeTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener transactionLookupWithTransactionIdentifierListener);

    /**
     * add/remove the lookup transaction with session identifier listener.
     */
    void addTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener transactionLookupWithSessionIdentifierListener);
    void removeTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener transactionLookupWithSessionIdentifierListener);

    /**
     * add/remove the send customer receipt listener.
     */
    void addSendCustomerReceiptListener(SendCustomerReceiptListener sendCustomerReceiptListener);
    void removeSendCustomerReceiptListener(SendCustomerReceiptListener sendCustomerReceiptListener);

    /**
     * add/remove the query transactions listener.
     */
    void addQueryTransactionsListener(QueryTransactionsListener queryTransactionsListener);
    void removeQueryTransactionsListener(QueryTransactionsListener queryTransactionsListener);

    /**
     * add/remove the accessory provision listener.
     */
    void addAccessoryProvisionListener(AccessoryProvisionListener listener);
    /**
     * Listener type that matches provisionAccessory, which returns nothing itself.
     */
    void removeAccessoryProvisionListener(AccessoryProvisionListener listener);

    void addProviderComponentListener(ProviderComponentListener listener);
    void removeProviderComponentListener(ProviderComponentListener listener);

    void addAccessoryConnectionStateListener(AccessoryConnectionStateListener listener);
    void removeAccessoryConnectionStateListener(AccessoryConnectionStateListener listener);

    void addAccessoryComponentListener(AccessoryComponentListener listener);

    void removeAccessoryComponentListener(AccessoryComponentListener listener);

    void addAccessoryUpdateListener(AccessoryUpdateListener listener);

    void removeAccessoryUpdateListener(AccessoryUpdateListener listener);

    /**
     * The accessory argument is one obtained from connectToAccessory or getAccessories.
     */
    void cancelConnectToAccessory(Accessory accessory);
    /**
     * This method and updateAccessory both return void, so their results can only arrive through a
     * listener such as the one added with addAccessoryUpdateListener.
     */
    void checkUpdateRequirementForAccessory(Accessory accessory) throws MposRuntimeException;

    void provisionAccessory(Accessory accessory);
    /**
     * The only workflow method that returns a value. The Accessory it returns is what
     * startTransaction and the other accessory methods take as their argument.
     */
    Accessory connectToAccessory(AccessoryParameters accessoryParameters) throws MposRuntimeException;

    /**
     * start the capture workflow
     */
    void captureTransaction(TransactionParameters captureParameters) throws MposRuntimeException;

    /**
     * Answers an action that the running transaction requested. The response object comes from
     * getTransactionActionResponseFactory, and getSupportedActions lists the actions the provider
     * handles.
     */
    void continueTransaction(Transaction transaction, TransactionAction action, TransactionActionResponse transactionActionResponse) throws MposRuntimeException;

    void executeTransaction(Transaction transaction, AccountParameters account) throws MposRuntimeException;

    void disconnectFromAccessory(Accessory accessory) throws MposRuntimeException;

    /**
     *
     * @return list of accessories detected by the provider
     */
    Collection<Accessory> getAccessories();

    LocalizationToolbox getLocalizationToolbox();

    PaymentDetailsFactory getPaymentDetailsFactory();

    ProviderMode getProviderMode();

    ProviderOptions getProviderOptions();

    /**
     * Same element type as the set passed to ProviderOptionsFactory.createProviderOptions and the
     * set returned by ProviderOptions.getSupportedActions.
     */
    EnumSet<TransactionAction> getSupportedActions();

    TransactionActionResponseFactory getTransactionActionResponseFactory();

    TransactionActionSupportFactory getTransactionActionSupportFactory();

    void updateAccessory(Accessory accessory);

    /**
     * The argument is used as a session identifier, and the result is delivered to
     * TransactionLookupWithSessionIdentifierListener.
     */
    void lookupTransactionWithSessionIdentifier(String transactionIdentifier) throws MposRuntimeException;
    void lookupTransactionWithTransactionIdentifier(String transactionIdentifier) throws  MposRuntimeException;
    /**
     * filterParameters narrows the matches, onlyForCurrentAccessory restricts them to the
     * accessory in use, and limit with offset selects a window of them. Results go to
     * QueryTransactionsListener.
     */
    void queryTransactions(FilterParameters filterParameters, boolean onlyForCurrentAccessory, int limit, int offset) throws MposRuntimeException;
    /**
     * The result is reported to SendCustomerReceiptListener rather than returned.
     */
    void sendCustomerReceiptForTransaction(String transactionIdentifier, String email) throws MposRuntimeException;

    /**
     * start the refund workflow, with or without card.
     */
    void refundTransaction(TransactionParameters refundParameters) throws MposRuntimeException;
    /**
     * Card-less variant of refundTransaction. Both take TransactionParameters and have
     * RefundTransactionListener as their listener type.
     */
    void refundTransactionWithoutCard(TransactionParameters refundWithoutParameters) throws MposRuntimeException;

    void setLocale(Locale locale);

    /**
     * The options carry their own provider mode; see ProviderOptions.getProviderMode.
     */
    void setProviderOptions(ProviderOptions providerOptions);

    void startTransaction(Transaction transaction, Accessory accessory) throws MposRuntimeException;

    void updateAccessoryState(Accessory accessory);

    /**
     * The outcome is reported through TipAdjustTransactionListener.
     */
    void tipAdjustTransaction(TransactionParameters tipAdjustParameters) throws MposRuntimeException;

    /**
     * The outcome goes to IncrementalAuthorizationTransactionListener.
     * DefaultIncrementalAuthorizationTransactionListener implements that listener and matches
     * callbacks against the TransactionParameters passed here.
     */
    void incrementalAuthorizationTransaction(TransactionParameters incrementalAuthorizationParameters);
}
