/*
 * Simulates a payment gateway for both online and offline processing. Most operations run as a
 * Bolts background task: they wait a configurable mock delay, choose an outcome from the
 * MockConfiguration behaviors, and report it through the caller's listener. registerTransaction
 * and registerAndExecuteTransaction store the current transaction in the shared MockState, and
 * execute, finalize and void add their call type to it. Later calls can then react to earlier
 * ones; for example, a session lookup after an execute and a void returns an approved copy of the
 * registered transaction. Status changes go through helpers that pair a TransactionStatus with a
 * details code, and receipts are rebuilt after the final status and amount are set.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.MockCallType;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.mock.MockTransactionState;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPaymentDetailsFactory;
import io.mpos.shared.paymentdetails.PaymentDetailsAlternativePaymentMethodWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.processors.OfflineTransactionProcessor;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.processors.payworks.VoidQueue;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.AbstractConfiguration;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultDccDetails;
import io.mpos.shared.transactions.DefaultGiftCardDetails;
import io.mpos.shared.transactions.DefaultProcessingDetails;
import io.mpos.shared.transactions.DefaultRefundDetails;
import io.mpos.shared.transactions.DefaultRefundTransaction;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.DefaultTransactionStatusDetails;
import io.mpos.shared.transactions.DefaultTransactionVerificationResults;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccLookupStatus;
import io.mpos.transactions.DccStatusDetails;
import io.mpos.transactions.RefundDetailsProcess;
import io.mpos.transactions.RefundDetailsStatus;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionTypeDetailsCode;
import io.mpos.transactions.TransactionVerificationResult;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.DefaultTransactionParameters;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements both the offline and the online processor interface with one object, so a single
 * instance serves either mode. The transactionMode field, not the interface the caller uses,
 * decides whether an approval becomes ACCEPTED (offline) or APPROVED (online).
 */
public class MockTransactionProcessor implements OfflineTransactionProcessor, OnlineTransactionProcessor {

    private static final String LOG_TAG = MockTransactionProcessor.class.getSimpleName();

    /**
     * Four significant digits rounded toward zero. Its rounding mode floors the 80% partial-approval
     * amount to cents. For example, 12.34 * 0.8 = 9.872 becomes 9.87, and 123.45 * 0.8 = 98.76
     * stays 98.76.
     */
    private static final MathContext ROUNDING_CONTEXT = new MathContext(4, RoundingMode.FLOOR);

    /**
     * Read again on every call rather than cached, so a behavior changed between two calls affects
     * the next call. registerTransaction and lookupSession also write to it, which makes it
     * mutable state shared by all operations.
     */
    private final MockConfiguration mockConfiguration;
    private final MockDelay mockDelay;
    /**
     * Holds the last registered transaction and the call types recorded against it. The void,
     * lookup and inconclusive-approval branches check which of EXECUTE, FINALIZE and VOID it
     * already holds, and they treat a null last state as nothing registered.
     */
    private final MockState mockState;
    /**
     * Used only for the sleep length of the special timeout identifier in
     * lookupTransactionByIdentifierWithReducedTimeout.
     */
    private final DelayConfig delayConfig;
    /**
     * Source of the single metrics DTO built in sendTransactionMetrics.
     */
    private final Profiler profiler;

    /**
     * Chooses ACCEPTED over APPROVED for offline approvals and blocks partial refunds offline. It
     * also limits partial approval in execute to ONLINE charges.
     */
    private TransactionMode transactionMode;
    /**
     * submitMetrics and submitTransactionsBatch cast its storages to MockMetricsStorage and
     * MockTransactionStorage, so those two paths need the mock storages. storeTransactionAndNotify
     * uses the transaction storage without a cast.
     */
    private LegacyOfflineStorageManager storageManager;
    private MockTransactionFactory transactionFactory;
    private ReceiptGenerator receiptFactory;
    private MockAccessoryWhitelist accessoryWhitelistMapper;
    /**
     * Receives the accessory whitelist and the processing options container from registration,
     * both refund variants and session lookups; callers read these settings from it afterwards.
     */
    private AbstractConfiguration configuration;
    private MockProcessingOptionsFactory processingOptionsFactory;

    /**
     * Casts the Configuration to AbstractConfiguration, so any other implementation fails here
     * with a ClassCastException. The provider is used only while constructing, for its payment
     * details factory and for the whitelist mapper.
     */
    public MockTransactionProcessor(MockConfiguration mockConfiguration, MockDelay mockDelay, MockState mockState,
                                    DelayConfig delayConfig, Provider provider, TransactionMode transactionMode,
                                    Configuration configuration, LegacyOfflineStorageManager storageManager, Profiler profiler) {
        this.profiler = profiler;
        this.delayConfig = delayConfig;
        this.mockDelay = mockDelay;
        this.mockState = mockState;
        this.transactionMode = transactionMode;
        this.storageManager = storageManager;
        this.transactionFactory = new MockTransactionFactory(provider.getPaymentDetailsFactory());
        this.receiptFactory = new ReceiptGenerator();
        this.accessoryWhitelistMapper = new MockAccessoryWhitelist(provider);
        this.processingOptionsFactory = new MockProcessingOptionsFactory();
        this.mockConfiguration = mockConfiguration;
        this.configuration = (AbstractConfiguration) configuration;
    }

    /**
     * Creates a transaction for the given parameters in the background and hands it to the
     * listener with its capabilities. The two register error behaviors fail before anything is
     * created or stored.
     */
    @Override
    public void registerTransaction(final TransactionParameters transactionParameters, AccessoryDetails details, final TransactionCapabilitiesListener transactionCapabilitiesListener) {
        // The mock configuration is set up first from the amount, then from the subject if that
        // doesn't conflict with the amount. This order means the behavior checks below see
        // whatever these parameters selected.
        Task.callInBackground(()-> {
            ((DefaultMockConfiguration) mockConfiguration).setupWithAmount(transactionParameters.getAmount());
            ((DefaultMockConfiguration) mockConfiguration).setupWithSubjectIfAmountNotConflicting(transactionParameters.getSubject(), transactionParameters.getAmount());

            mockDelay.waitDelayLong(Breakpoint.REGISTER_TRANSACTION);

            // Returning here leaves mockState holding the previous registration, so later void and
            // lookup behaviors still see the older transaction's call history.
            if (mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ERROR_DURING_REGISTER)) {
                transactionCapabilitiesListener.failure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked " +
                        "ProcessingBehaviour." + "ERROR_DURING_REGISTER"));
                return null;
            }

            if (mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ACCESSORY_NOT_WHITELISTED)) {
                transactionCapabilitiesListener.failure(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Mocked " +
                        "ProcessingBehaviour." + "ACCESSORY_NOT_WHITELISTED"));
                return null;
            }

            DefaultTransaction transaction = transactionFactory.createTransaction(transactionParameters, null, null, transactionMode);
            // Each registration gets a fresh random identifier, so two registrations with equal
            // parameters never share one.
            transaction.setIdentifier(UUID.randomUUID().toString());
            // Replacing the last state starts a new, empty call history. EXECUTE, FINALIZE and
            // VOID recorded for the previous transaction no longer influence void and lookup
            // outcomes.
            mockState.setLastTransactionState(new MockTransactionState(transaction));
            // The whitelist is recomputed from the current whitelist behavior on every
            // registration, so a behavior change takes effect at the next register.
            configuration.setWhitelistAccessories(accessoryWhitelistMapper.getWhitelistAccessories(mockConfiguration.getWhitelistBehavior()));

            // Supported schemes are set only when DCC_SUPPORTED is on. The NOT_APPLIED status
            // below is set under the same condition, so without DCC support the DCC details stay
            // as the factory built them.
            applyDccSupportedSchemes(transaction);
            if ((hasDccSupport(mockConfiguration))) {
                DefaultDccDetails defaultDccDetails = (DefaultDccDetails) transaction.getDccDetails();
                defaultDccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED);
            }
            // A new processing options container is built from the mock configuration each time
            // and replaces the one held by the shared configuration.
            ProcessingOptionsContainer ProcessingOptionsContainer = processingOptionsFactory.createProcessingOptions(mockConfiguration);
            configuration.setProcessingOptionsContainer(ProcessingOptionsContainer);

            transactionCapabilitiesListener.success(transaction, new AdditionalAccessoryCapabilities(false));
            return null;
        });
    }

    /**
     * Turns the current profiler into one metrics DTO and stores it through the same path as
     * submitTransactionMetrics. It waits with the SEND_TRANSACTION_METRICS breakpoint before the
     * conversion.
     */
    @Override
    public void sendTransactionMetrics(final GenericOperationSuccessFailureListener<TransactionProcessor, Void> transactionCallback) {
        Task.callInBackground(()-> {

            mockDelay.waitDelayShort(Breakpoint.SEND_TRANSACTION_METRICS);

            BackendMetricsDTO backendMetricsDTO = new DTOConversionHelper().createBackendMetricsDTO(profiler);
            submitMetrics(Collections.singletonList(backendMetricsDTO), transactionCallback);
            return null;
        });
    }

    /**
     * Stores the caller's metrics list unchanged. Unlike sendTransactionMetrics it waits without
     * naming a breakpoint.
     */
    @Override
    public void submitTransactionMetrics(final List<? extends BackendMetricsDTO> metrics, final GenericOperationSuccessFailureListener<TransactionProcessor, Void> transactionCallback) {
        Task.callInBackground(()-> {

            mockDelay.waitDelayShort();

            submitMetrics(metrics, transactionCallback);
            return null;
        });
    }

    /**
     * The listener hears of success only after the mock metrics storage reports success. A storage
     * failure passes its error through unchanged, and success always carries a null result.
     */
    private void submitMetrics(List<? extends BackendMetricsDTO> metrics, final GenericOperationSuccessFailureListener<TransactionProcessor, Void> transactionCallback) {
        ((MockMetricsStorage) storageManager.getMetricsStorage()).insertAllMetrics(metrics, new ResultCallback2() {
            public void notifySuccess() {
                transactionCallback.onOperationSuccess(MockTransactionProcessor.this, null);
            }

            @Override
            public void onFailure(MposError error) {
                transactionCallback.onOperationFailure(MockTransactionProcessor.this, error);
            }

            @Override
            public void onSuccess(Object object) {
                notifySuccess();
            }
        });
    }

    /**
     * Only SynchronizeConfigurationBehavior.ERROR fails, with SERVER_UNAVAILABLE. Any other value
     * returns freshly built merchant details, and the locale does not affect the outcome.
     */
    @Override
    public void requestOfflineConfiguration(Locale locale, final MerchantDetailsListener callback) {
        Task.callInBackground(()-> {

            mockDelay.waitDelayShort(Breakpoint.REQUEST_OFFLINE_CONFIGURATION_TOKENS);

            if (mockConfiguration.getSynchronizeConfigurationBehavior() == MockConfiguration.SynchronizeConfigurationBehavior.ERROR) {
                callback.onError(new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Mocked SynchronizeConfigurationBehavior.ERROR"));
                return null;
            }

            callback.onSuccess(new MerchantDetailsFactory().createMerchantDetails());
            return null;
        });
    }

    /**
     * Answers a batch submission with one status response per submitted transaction, depending on
     * the submit behavior. The transactions are also stored in the mock transaction storage before
     * the callback runs.
     */
    @Override
    public void submitTransactionsBatch(String tokenId2, final List<? extends Transaction> transactionList, final SubmittedTransactionsListener callback) {
        Task.callInBackground(()-> {

            mockDelay.waitDelayShort();

            // One response is added per transaction, so an empty list yields an empty response
            // list that is still stored and reported. A behavior that no case below matches also
            // leaves the list empty.
            final List responses = new ArrayList<>();

            // ERROR returns before anything is stored. SUCCESS and PENDING_MANUAL_REVIEW first
            // store the whole list and report the responses only when the storage callback
            // succeeds; a storage failure reports its error instead.
            switch (mockConfiguration.getSubmitTransactionBehavior()) {
                case SUCCESS:
                    for (int i = 0; i < transactionList.size(); i++) {
                        responses.add(transactionFactory.createSubmittedTransaction(TransactionStatusDetailsCodes.APPROVED));
                    }
                    break;
                case ERROR:
                    callback.onError(new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Mocked SubmitTransactionsBatchBehavior.ERROR"));
                    return null;
                case PENDING_MANUAL_REVIEW:
                    for (int i = 0; i < transactionList.size(); i++) {
                        responses.add(transactionFactory.createSubmittedTransaction(TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW));
                    }
                    break;
            }

            ((MockTransactionStorage) storageManager.getTransactionStorage()).insertTransactions(transactionList, new ResultCallback2() {
                public void notifySuccess() {
                    callback.onSuccess(responses);
                }

                @Override
                public void onFailure(MposError error) {
                    callback.onError(error);
                }

                @Override
                public void onSuccess(Object object) {
                    notifySuccess();
                }
            });
            return null;
        });

    }

    /**
     * Simulates authorising a card transaction. The first matching branch sets the status and the
     * authorisation response data: early approval, partial approval, decline, three SCA requests,
     * verification, or pending. Paths that don't return then add DCC schemes, MOTO verification
     * results, processing details and receipts before reporting.
     */
    @Override
    public void executeTransaction(final Transaction transaction, final Locale locale, final TransactionStatusListener listener) {
        Task.callInBackground(()-> {

            DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;

            // Waits before any state or behavior is read, so a behavior changed during the delay
            // still applies to this call.
            mockDelay.waitDelayLong(Breakpoint.EXECUTE_TRANSACTION);

            // EXECUTE is recorded before the error checks, so even a failed execute counts when a
            // later void or session lookup looks at the call history.
            MockTransactionState state = mockState.getLastTransactionState();
            if (state != null) {
                state.getCalls().add(MockCallType.EXECUTE);
            }

            // Both execute failures return without changing the transaction's status. Nothing else
            // runs: no DCC schemes, receipts or processing details.
            if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_EXECUTE) {
                listener.onFailure(transaction, new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked GatewayBehavior.ERROR_DURING_EXECUTE"));
                return null;
            }

            if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE) {
                listener.onFailure(transaction, new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE"));
                return null;
            }

            // The response code sent back as ARPC is one of two fixed values, chosen by the
            // REQUIRE_IDENTIFICATION option. The approve, ICC partial and pending branches use it;
            // the decline branch sets its own.
            String arpc = "00";
            boolean requiresIdentification = mockConfiguration.getGatewayOptions().contains(MockConfiguration.GatewayOptions.REQUIRE_IDENTIFICATION);
            if (requiresIdentification) {
                arpc = "08";
            }

            // The order decides the outcome because only the first match runs. For example,
            // APPROVE_EARLY on an ICC charge without QUICK_CHIP and outside the gift card workflow
            // fails shouldApproveEarly. It then matches none of the next branches and ends in the
            // final else as PENDING, leaving approval to finalizeTransaction.
            if (shouldApproveEarly(transaction)) {
                applyApprovedIcc(transaction, defaultTransaction, arpc);

            } else if (isPartialApprovalCase(transaction)) {
                applyPartialApproval(transaction, defaultTransaction, arpc);

            } else if (isDeclineBehavior()) {
                applyDeclinedIcc(transaction, defaultTransaction);

            } else if (needsOnlinePin(defaultTransaction)) {
                requestPinEntry(listener, defaultTransaction, TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_PIN);
                return null;

            } else if (needsSecondTap(defaultTransaction)) {
                requestPinEntry(listener, defaultTransaction, TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_CUSTOMER_DEVICE_AUTHORIZATION_WITH_CVM_LIMIT_ZERO);
                return null;

            } else if (needsReplacement(defaultTransaction)) {
                requestPinEntry(listener, defaultTransaction, TransactionStatusDetailsCodes.INITIALIZED_WITH_REPLACEMENT);
                return null;
            } else if (isVerification(defaultTransaction)) {
                applyDefaultExecution(listener, defaultTransaction);
                return null;

            } else {
                // PENDING sets the PENDING_AWAITING_FINALIZATION code. Together with the ARPC
                // below, the transaction waits for finalizeTransaction to settle it.
                setTransactionStatus(defaultTransaction, TransactionStatus.PENDING);
                new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails()).setDataArpc(new TlvObject[]{
                        TagAuthorisationResponseCode.create(EnDecodeHelper.toAscii(arpc))
                });

            }

            // Refunds never get supported DCC schemes here. Every other type gets them again after
            // its status is set, provided DCC_SUPPORTED is on.
            if (!transaction.getType().isRefund()) {
                applyDccSupportedSchemes(transaction);
            }

            // Only MOTO transactions whose type is exactly REFUND are excluded. Each verification
            // results behavior maps to a fixed triple, and a behavior matched by no case keeps all
            // three UNKNOWN.
            if (MotoTransactionHelper.isMotoTransaction(transaction) && transaction.getType() != TransactionType.REFUND) {
                TransactionVerificationResult cvv = TransactionVerificationResult.UNKNOWN;
                TransactionVerificationResult verificationResult = TransactionVerificationResult.UNKNOWN;
                TransactionVerificationResult overallResult = TransactionVerificationResult.UNKNOWN;
                switch (mockConfiguration.getVerificationResultsBehavior()) {
                    case ALL_MATCH:
                        cvv = TransactionVerificationResult.PASSED;
                        verificationResult = TransactionVerificationResult.PASSED;
                        overallResult = TransactionVerificationResult.PASSED;
                        break;
                    case CVV_MATCH_ONLY:
                        cvv = TransactionVerificationResult.NOT_CHECKED;
                        verificationResult = TransactionVerificationResult.NOT_CHECKED;
                        overallResult = TransactionVerificationResult.PASSED;
                        break;
                    case ADDRESS_MATCH_ONLY:
                        cvv = TransactionVerificationResult.PASSED;
                        verificationResult = TransactionVerificationResult.PASSED;
                        overallResult = TransactionVerificationResult.NOT_CHECKED;
                        break;
                    case NO_DATA_MATCHES:
                        cvv = TransactionVerificationResult.NOT_PASSED;
                        verificationResult = TransactionVerificationResult.NOT_PASSED;
                        overallResult = TransactionVerificationResult.NOT_PASSED;
                        break;
                    case DATA_NOT_CHECKED:
                        cvv = TransactionVerificationResult.NOT_CHECKED;
                        verificationResult = TransactionVerificationResult.NOT_CHECKED;
                        overallResult = TransactionVerificationResult.NOT_CHECKED;
                        break;
                }
                defaultTransaction.setVerificationResults(new DefaultTransactionVerificationResults(cvv, verificationResult, overallResult));
            }

            // Every transaction that reaches this point gets the same constant processing details,
            // whatever its outcome.
            DefaultProcessingDetails processingDetails = new DefaultProcessingDetails("2013-05-23 13:13:43",
                    "96e433b0-cf74-11e2-8b8b-0800200c9a66");

            defaultTransaction.setProcessingDetails(processingDetails);
            // Receipts are built after status, amount and processing details are final, so they
            // reflect the outcome the listener will see.
            attachReceipts(locale, defaultTransaction);

            // Here ACCEPTED comes only from the early-approval branch in OFFLINE mode. Such a
            // transaction is written to storage first, and the listener is told of success only
            // once storage succeeds.
            if (transaction.getStatus() == TransactionStatus.ACCEPTED) {
                storeTransactionAndNotify(transaction, listener);

            } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_EXECUTE) {

                if (state != null) {
                    listener.onFailure(defaultTransaction, new DefaultMposError(ErrorType.SERVER_TIMEOUT,
                            "Mocked GatewayBehavior." + "APPROVE_INCONCLUSIVE_EXECUTE"));
                }
            } else {
                // Declines and pending outcomes also arrive through onSuccess; the caller reads
                // the result from the transaction's status rather than from the callback.
                listener.onSuccess(transaction);
            }
            transaction.toString();

            // continueWith receives the finished task whether it succeeded or threw. Exceptions
            // raised inside the lambda, such as the ParseException from the gift card helpers or a
            // failed cast, reach this continuation instead of being lost.
            return null;
        }).continueWith(FailureHandlingContinuation.forTransactionListener("Execute transaction", transaction, listener));
    }

    /**
     * Simulates executing an alternative payment or token transaction described by the account
     * parameters. Errors and the inconclusive-approval case are collected into one error that is
     * reported at the end through onFailure.
     */
    @Override
    public void executeTransaction(final Transaction transaction, final AccountParameters accountParameters, Locale locale, final TransactionStatusListener listener) {
        Task.callInBackground(()-> {

            DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;

            // Waits with the same breakpoint as card execution, and likewise records EXECUTE
            // before any behavior is checked.
            mockDelay.waitDelayLong(Breakpoint.EXECUTE_TRANSACTION);

            MockTransactionState state = mockState.getLastTransactionState();
            if (state != null) {
                state.getCalls().add(MockCallType.EXECUTE);
            }

            // ERROR_DURING_EXECUTE and INCONCLUSIVE_DURING_EXECUTE set ERROR and INCONCLUSIVE
            // directly on the transaction. ACCESSORY_NOT_WHITELISTED reports its error without
            // touching the status.
            DefaultMposError error = null;
            if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_EXECUTE) {
                defaultTransaction.setStatus(TransactionStatus.ERROR);
                error = new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_EXECUTE");
            } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE) {
                defaultTransaction.setStatus(TransactionStatus.INCONCLUSIVE);
                error = new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked ProcessingBehaviour.INCONCLUSIVE_DURING_EXECUTE");
            } else if (mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.ACCESSORY_NOT_WHITELISTED)) {
                error = new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED, "Mocked ProcessingBehaviour.ACCESSORY_NOT_WHITELISTED");
            } else {
                String failureMessage = "Mocked GatewayBehavior.DECLINE";
                // The scheme must be non-null, since a switch on a null enum throws a
                // NullPointerException. Schemes other than the three handled ones leave payment
                // details and status unchanged and still reach the success path below.
                switch (accountParameters.getScheme()){
                    case ALIPAY:
                    case WECHAT_PAY:
                        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
                        paymentDetails.setScheme(accountParameters.getScheme());
                        paymentDetails.setSource(accountParameters.getSource());
                        paymentDetails.setWorkflowType(TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD);
                        PaymentDetailsAlternativePaymentMethodWrapper wrapper = new PaymentDetailsAlternativePaymentMethodWrapper(paymentDetails);
                        wrapper.setAccountNumber(accountParameters.getShopperAccountIdentifier());
                        // The customer device is recorded as the verification method only when
                        // approval happens online; every other approval behavior records none.
                        paymentDetails.setCustomerVerificationDetailed(mockConfiguration.getAlternativePaymentApprovalBehavior() == MockConfiguration.AlternativePaymentApprovalBehavior.ONLINE ?
                                PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE : PaymentDetailsCustomerVerificationDetailed.NONE);
                        defaultTransaction.setWorkflow(TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD);
                        defaultTransaction.setPaymentDetails(paymentDetails);
                        defaultTransaction.setCaptured(true);
                        // Online approval always leaves the payment PENDING_WAITING_FOR_PROCESSOR,
                        // even when the gateway behavior is DECLINE. The decline is checked only
                        // for the other approval behaviors.
                        if (mockConfiguration.getAlternativePaymentApprovalBehavior() == MockConfiguration.AlternativePaymentApprovalBehavior.ONLINE) {
                            setStatusWithDetails(defaultTransaction, TransactionStatus.PENDING, TransactionStatusDetailsCodes.PENDING_WAITING_FOR_PROCESSOR, "waiting for approval");
                        } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE) {
                            setStatusWithDetails(defaultTransaction, TransactionStatus.DECLINED, TransactionStatusDetailsCodes.DECLINED_PROCESSOR, failureMessage);
                        } else {
                            setStatusWithDetails(defaultTransaction, TransactionStatus.APPROVED, TransactionStatusDetailsCodes.APPROVED, "");
                        }
                        break;
                    // Token payments use the alternative payment workflow too, but set no customer
                    // verification and no capture flag. Their outcome is APPROVED unless the
                    // gateway behavior is DECLINE.
                    case CYBERSOURCE_TOKEN:
                        DefaultPaymentDetails paymentDetails1 = new DefaultPaymentDetails();
                        paymentDetails1.setScheme(accountParameters.getScheme());
                        paymentDetails1.setSource(accountParameters.getSource());
                        paymentDetails1.setWorkflowType(TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD);
                        defaultTransaction.setWorkflow(TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD);
                        PaymentDetailsAlternativePaymentMethodWrapper wrapper1 = new io.mpos.shared.paymentdetails.PaymentDetailsAlternativePaymentMethodWrapper(paymentDetails1);
                        wrapper1.setAccountNumber(accountParameters.getShopperAccountIdentifier());
                        defaultTransaction.setPaymentDetails(paymentDetails1);
                        if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE) {
                            setStatusWithDetails(defaultTransaction, TransactionStatus.DECLINED, TransactionStatusDetailsCodes.DECLINED_PROCESSOR, failureMessage);
                        } else {
                            setStatusWithDetails(defaultTransaction, TransactionStatus.APPROVED, TransactionStatusDetailsCodes.APPROVED, "");
                        }
                }
                // With APPROVE_INCONCLUSIVE_EXECUTE and a registered state, the transaction keeps
                // the status set above but is reported as a timeout. For example, an ALIPAY
                // payment that isn't approved online is first set to APPROVED and then delivered
                // through onFailure with SERVER_TIMEOUT.
                if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_EXECUTE &&
                        state != null) {
                    error = new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior." + "APPROVE_INCONCLUSIVE_EXECUTE");
                } else {
                    listener.onSuccess(defaultTransaction);
                    return null;
                }
            }

            listener.onFailure(defaultTransaction, error);
            return null;
        });
    }

    /**
     * Runs synchronously up to the asynchronous execute. The identifier is filled in only when
     * missing, and the last state is replaced before execution starts, so the EXECUTE call is
     * recorded against this transaction.
     */
    @Override
    public void registerAndExecuteTransaction(Transaction transaction, AccountParameters accountParameters, Locale locale, TransactionStatusListener listener) {
        if (transaction.getIdentifier() == null) {
            ((DefaultTransaction) transaction).setIdentifier(UUID.randomUUID().toString());
        }
        mockState.setLastTransactionState(new MockTransactionState(transaction));
        executeTransaction(transaction, accountParameters, locale, listener);
    }

    /**
     * Runs synchronously, not as a background task. The lookup works on a sibling built from the
     * amount, currency and mode, so the caller's transaction is not modified. Only the ERROR
     * lookup behavior makes the listener skip DCC; any other result, including NOT_SUCCESSFUL, is
     * delivered as details.
     */
    @Override
    public void dccLookup(Transaction transaction, DccListener dccListener) {
        DefaultTransaction sibling = createSiblingTransaction(transaction);
        applyDccLookup((DefaultDccDetails) sibling.getDccDetails(), mockConfiguration, sibling);
        if (mockConfiguration.getDccLookupBehavior() == MockConfiguration.DccLookupBehavior.ERROR) {
            DefaultMposError error = new DefaultMposError(ErrorType.SERVER_ERROR);
            dccListener.onSkipped();
        } else {
            dccListener.onDccDetails(sibling, sibling.getDccDetails());
        }
    }

    /**
     * Settles a transaction left pending by execute. Failure behaviors set ERROR,
     * APPROVE_PARTIALLY approves 80% of the amount, and every other behavior approves in full with
     * refund details and receipts.
     */
    @Override
    public void finalizeTransaction(Transaction transaction, Locale locale, TransactionUpdateListener listener) {
        Task.callInBackground(()-> {

            mockDelay.waitDelayLong(Breakpoint.FINALIZE_TRANSACTION);

            // FINALIZE is recorded before the outcome is decided, so APPROVE_INCONCLUSIVE_FINALIZE
            // later lets void and lookup see that a finalize was attempted.
            MockTransactionState state = mockState.getLastTransactionState();
            if (state != null) {
                state.getCalls().add(MockCallType.FINALIZE);
            }

            DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;

            DefaultMposError error = null;
            if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID) {
                setTransactionStatus(defaultTransaction, TransactionStatus.ERROR);
                error = new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID");
            } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCONCLUSIVE_DURING_FINALIZE_OR_VOID ||
                    mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE) {
                setTransactionStatus(defaultTransaction, TransactionStatus.ERROR);
                error = new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior.INCONCLUSIVE_DURING_FINALIZE_OR_VOID");
            } else {
                if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_PARTIALLY) {
                    setStatusWithCode(defaultTransaction, TransactionStatus.APPROVED, TransactionStatusDetailsCodes.APPROVED_PARTIALLY);
                    // Partial approval replaces the amount with 80%, floored to cents. For
                    // example, 10.00 becomes 8.00. Refund details and receipts are not
                    // attached on this path.
                    defaultTransaction.setAmount(transaction.getAmount().multiply(BigDecimal.valueOf(0.8)).setScale(2, ROUNDING_CONTEXT.getRoundingMode()));
                    // Captured mirrors the transaction's auto-capture flag, so a transaction
                    // without auto-capture stays uncaptured after approval.
                    defaultTransaction.setCaptured(defaultTransaction.isAutoCapture());
                } else {
                    // Offline finalization yields ACCEPTED with ACCEPTED_WAITING_FOR_SUBMISSION.
                    // Online yields APPROVED with the APPROVED code.
                    setTransactionStatus(defaultTransaction, transactionMode == TransactionMode.OFFLINE ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED);
                    defaultTransaction.setCaptured(defaultTransaction.isAutoCapture());
                    // Approved transactions become refundable by any card, both partially and in
                    // full, and receipts are built after these details are attached.
                    DefaultRefundDetails refundDetails = new DefaultRefundDetails();
                    refundDetails.setRefundDetailsProcesses(EnumSet.of(RefundDetailsProcess.ANY_CARD));
                    refundDetails.setRefundDetailsStatus(RefundDetailsStatus.REFUNDABLE_PARTIAL_AND_FULL);

                    defaultTransaction.setRefundDetails(refundDetails);

                    attachReceipts(locale, defaultTransaction);

                    // The transaction is fully approved, captured and given receipts, but is
                    // reported as a timeout when a registered state exists; a later lookup can
                    // reveal the approval.
                    if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_FINALIZE &&
                            state != null) {
                        listener.onFailure(defaultTransaction, new DefaultMposError(ErrorType.SERVER_TIMEOUT,
                                "Mocked GatewayBehavior." + "APPROVE_INCONCLUSIVE_FINALIZE"));
                        return null;
                    }
                }

                listener.onSuccess(transaction);
                return null;

            }

            listener.onFailure(transaction, error);
            return null;
        });
    }

    /**
     * Sets the status together with its matching details code. UNKNOWN is stored as INITIALIZED
     * with INITIALIZED_AT_PROCESSOR. Any status not listed leaves both fields unchanged, and the
     * existing status details object is changed in place rather than replaced.
     */
    private void setTransactionStatus(DefaultTransaction transaction, TransactionStatus transactionStatus) {
        switch (transactionStatus) {
            case UNKNOWN:
            case INITIALIZED:
                transaction.setStatus(TransactionStatus.INITIALIZED);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.INITIALIZED_AT_PROCESSOR);
                break;
            case PENDING:
                transaction.setStatus(TransactionStatus.PENDING);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.PENDING_AWAITING_FINALIZATION);
                break;
            case APPROVED:
                transaction.setStatus(TransactionStatus.APPROVED);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.APPROVED);
                break;
            case ACCEPTED:
                transaction.setStatus(TransactionStatus.ACCEPTED);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ACCEPTED_WAITING_FOR_SUBMISSION);
                break;
            case DECLINED:
                transaction.setStatus(TransactionStatus.DECLINED);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.DECLINED_PROCESSOR);
                break;
            case ERROR:
                transaction.setStatus(TransactionStatus.ERROR);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_INVALID_PROCESSOR_STATUS);
                break;
            case INCONCLUSIVE:
                transaction.setStatus(TransactionStatus.INCONCLUSIVE);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ERROR_SERVER_TIMEOUT);
                break;
            case ABORTED:
                transaction.setStatus(TransactionStatus.ABORTED);
                transaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                break;
        }
    }

    /**
     * Stores a single transaction and reports it through the status listener. Success is reported
     * only after the storage callback succeeds, and a storage error is passed through with the
     * same transaction.
     */
    private void storeTransactionAndNotify(final Transaction transaction, final TransactionStatusListener listener) {
        storageManager.getTransactionStorage().insertTransaction(transaction, new ResultCallback2() {
            public void notifySuccess() {
                listener.onSuccess(transaction);
            }

            @Override
            public void onFailure(final MposError error) {
                listener.onFailure(transaction, error);
            }

            @Override
            public void onSuccess(Object object) {
                notifySuccess();

            }
        });
    }

    /**
     * Builds a new charge carrying only the original's amount, currency and mode. It uses a newly
     * created payment details factory rather than the provider's, so nothing done to the sibling
     * reaches the original.
     */
    private DefaultTransaction createSiblingTransaction(Transaction original) {
        DefaultPaymentDetailsFactory paymentDetailsFactory = new DefaultPaymentDetailsFactory();
        return new MockTransactionFactory(paymentDetailsFactory).createTransaction(new TransactionParameters.Builder().charge(original.getAmount(), original.getCurrency()).build(), null, null, original.getMode());
    }

    private boolean hasDccSupport(MockConfiguration configuration) {
        return configuration.getGatewayOptions().contains(MockConfiguration.GatewayOptions.DCC_SUPPORTED);
    }

    /**
     * Without DCC_SUPPORTED the supported schemes are left as they were, not cleared.
     */
    private void applyDccSupportedSchemes(Transaction transaction) {
        DefaultDccDetails defaultDccDetails = (DefaultDccDetails) transaction.getDccDetails();
        if ((hasDccSupport(mockConfiguration))) {
            defaultDccDetails.setSupportedSchemes(EnumSet.of(PaymentDetailsScheme.VISA, PaymentDetailsScheme.MASTERCARD));
        }
    }

    /**
     * Fills the lookup transaction's DCC details according to the DCC lookup behavior. Without DCC
     * support the lookup status is NOT_SUCCESSFUL and nothing else is set. With support, all three
     * outcomes also set VISA and MASTERCARD as supported schemes; a behavior matched by no case
     * (including ERROR) sets only those schemes.
     */
    private void applyDccLookup(DefaultDccDetails defaultDccDetails, MockConfiguration configuration, Transaction lookupTransaction) {
        if (hasDccSupport(configuration)) {
            switch (configuration.getDccLookupBehavior()) {
                case SUCCESSFUL:
                    defaultDccDetails.setConvertedAmount(new BigDecimal("2.13"));
                    defaultDccDetails.setConvertedCurrency(io.mpos.transactions.Currency.USD);
                    defaultDccDetails.setMarkup(new BigDecimal("1.41"));
                    defaultDccDetails.setRate(new BigDecimal("2.13"));
                    // The hint reads back the converted amount, converted currency and markup. It
                    // must come after they are set, or it would format values that aren't set yet.
                    defaultDccDetails.setConversionHint(buildConversionHint(lookupTransaction.getAmount(), defaultDccDetails.getConvertedAmount(), lookupTransaction.getCurrency(), defaultDccDetails.getConvertedCurrency(), defaultDccDetails.getMarkup()));
                    defaultDccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED);
                    defaultDccDetails.setDccLookupStatus(DccLookupStatus.SUCCESSFUL);
                    break;
                case SAME_CURRENCY:
                    defaultDccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED_SAME_CURRENCY);
                    defaultDccDetails.setDccLookupStatus(DccLookupStatus.SAME_CURRENCY);
                    break;
                case NOT_SUCCESSFUL:
                    defaultDccDetails.setStatusDetails(DccStatusDetails.NOT_APPLIED);
                    defaultDccDetails.setDccLookupStatus(DccLookupStatus.NOT_SUCCESSFUL);
                    break;
            }
            defaultDccDetails.setSupportedSchemes(EnumSet.of(PaymentDetailsScheme.VISA, PaymentDetailsScheme.MASTERCARD));
        } else {
            defaultDccDetails.setDccLookupStatus(DccLookupStatus.NOT_SUCCESSFUL);
        }
    }

    /**
     * Builds a one-unit conversion line from per-unit rates at four decimals. For example, amount
     * 10.00 and converted 2.13 give 10.00 / 10.00 = 1.0000 and 2.13 / 10.00 = 0.2130. Each rate is
     * formatted with its currency, and the markup is appended as a percentage. A zero amount makes
     * the divisions throw ArithmeticException.
     */
    private String buildConversionHint(BigDecimal amount, BigDecimal convertedAmount, io.mpos.transactions.Currency originalCurrency, io.mpos.transactions.Currency convertedCurrency, BigDecimal markup) {
        BigDecimal inOriginalCurrency = amount.divide(amount, 4, RoundingMode.HALF_UP);
        BigDecimal inConvertedCurrency = convertedAmount.divide(amount, 4, RoundingMode.HALF_UP);
        return String.format("%s %s = %s %s, Int'l Margin %s%%", formatAmount2(inOriginalCurrency, originalCurrency), originalCurrency, formatAmount2(inConvertedCurrency, convertedCurrency), convertedCurrency, formatDecimal(markup));
    }

    /**
     * Formats through a CurrencyWrapper built for the given currency, so decimal places and
     * symbols follow that currency.
     */
    public static String formatAmount2(BigDecimal amount, io.mpos.transactions.Currency currency) {
        return new CurrencyWrapper(currency).formatAmount(amount);
    }

    /**
     * Returns an empty string for null. Otherwise it uses a DecimalFormat for the default locale,
     * so separators depend on that locale; for example, 1.41 becomes "1.41" in an English locale.
     */
    public static String formatDecimal(BigDecimal amount) {
        return amount != null ? new DecimalFormat().format(amount) : "";
    }

    /**
     * Voids a known transaction and reports through the two-method listener. Success marks
     * captured from auto-capture and rebuilds receipts; any collected error goes to failure with
     * the transaction.
     */
    @Override
    public void voidTransaction(final Transaction transaction, final Locale locale, final TransactionListener2 listener) {
        Task.callInBackground(()-> {

            DefaultTransaction defaultTransaction = (DefaultTransaction) transaction;

            mockDelay.waitDelayLong(Breakpoint.VOID_TRANSACTION);

            // VOID is recorded before the checks. A later session lookup after an execute followed
            // by this void therefore finds both calls and returns an approved copy, even though
            // this void itself fails.
            MockTransactionState state = mockState.getLastTransactionState();
            if (state != null) {
                state.getCalls().add(MockCallType.VOID);
            }

            DefaultMposError error = null;
            if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID) {
                setTransactionStatus(defaultTransaction, TransactionStatus.ERROR);
                error = new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked ProcessingBehaviour.ERROR_DURING_EXECUTE");
            } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCONCLUSIVE_DURING_FINALIZE_OR_VOID ||
                    mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE) {
                setTransactionStatus(defaultTransaction, TransactionStatus.ERROR);
                error = new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior.INCONCLUSIVE_DURING_FINALIZE_OR_VOID");
            } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE_FORBIDDEN_APPLICATION) {
                defaultTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.DECLINED_FORBIDDEN_APPLICATION);

            } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_EXECUTE
                    || mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_DURING_VOID) {
                if (state != null && state.getCalls().contains(MockCallType.EXECUTE)) {
                    error = new DefaultMposError(ErrorType.TRANSACTION_SESSION_EXPIRED, "Mocked GatewayBehavior." +
                            mockConfiguration.getGatewayBehavior());
                }
            } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_FINALIZE &&
                    state != null && state.getCalls().contains(MockCallType.FINALIZE)) {
                error = new DefaultMposError(ErrorType.TRANSACTION_SESSION_EXPIRED, "Mocked GatewayBehavior.APPROVE_INCONCLUSIVE_EXECUTE");
            }

            if (error == null) {
                defaultTransaction.setCaptured(defaultTransaction.isAutoCapture());
                attachReceipts(locale, defaultTransaction);
                listener.success(defaultTransaction);
                return null;
            }

            listener.failure(defaultTransaction, error);
            return null;
        });
    }

    /**
     * Voids by identifier alone. The returned transaction is built from scratch: a 12.34 EUR
     * charge with a null mode, whatever the identifier is. Success sets it to ABORTED with
     * ABORTED_MERCHANT_ABORTED. The abort reason does not affect the outcome.
     */
    @Override
    public void voidTransaction(String transactionIdentifier, Locale locale, AbortReason reason, TransactionListener2 listener) {
        Task.callInBackground(()-> {

            DefaultTransaction transaction = transactionFactory.createTransaction(new TransactionParameters.Builder().charge(new BigDecimal("12.34"), Currency.EUR).build(), null, null, null);
            mockDelay.waitDelayLong(Breakpoint.VOID_TRANSACTION);

            MockTransactionState state = mockState.getLastTransactionState();
            if (state != null) {
                state.getCalls().add(MockCallType.VOID);
            }

            DefaultMposError error = null;
            // Fewer behaviors are checked than in the transaction-based void. The inconclusive and
            // forbidden-application behaviors are not tested here, so under them this void
            // succeeds.
            if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID) {
                error = new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked GatewayBehavior.ERROR_DURING_FINALIZE_OR_VOID");
            } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_EXECUTE
                    || mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_DURING_VOID) {
                if (state != null && state.getCalls().contains(MockCallType.EXECUTE)) {
                    error = new DefaultMposError(ErrorType.TRANSACTION_SESSION_EXPIRED, "Mocked GatewayBehavior." +
                            mockConfiguration.getGatewayBehavior());
                }
            } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_FINALIZE &&
                    state != null && state.getCalls().contains(MockCallType.FINALIZE)) {
                error = new DefaultMposError(ErrorType.TRANSACTION_SESSION_EXPIRED, "Mocked GatewayBehavior.APPROVE_INCONCLUSIVE_FINALIZE");
            }

            if (error == null) {
                setTransactionStatus(transaction, TransactionStatus.ABORTED);
                listener.success(transaction);
                return null;
            }

            // The void by identifier reports failures without a transaction
            listener.failure(null, error);
            return null;
        });
    }

    @Override
    public void scheduleAutoreversal(Transaction transaction, VoidQueue.VoidReason voidReason) {
    }

    /**
     * Creates a refund transaction that references the original by identifier. The refund always
     * arrives through success: DECLINE gives it DECLINED with DECLINED_PROCESSOR, and every other
     * behavior gives APPROVED.
     */
    @Override
    public void refundTransactionV2(final TransactionParameters refundParameters, final Locale locale, final TransactionOutcomeListener callback) {
        Task.callInBackground(() -> {

            mockDelay.waitDelayLong();

            // Offline refunds must cover the full amount, which the code expresses as a null
            // amount. Any non-null amount offline fails before a transaction is created.
            if (transactionMode == TransactionMode.OFFLINE && refundParameters.getAmount() != null) {
                callback.failure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Cannot partially refund an offline transaction"));
                return null;
            }

            DefaultTransaction refundTransaction = transactionFactory.createTransaction(refundParameters, null, null, transactionMode);
            refundTransaction.setReferencedTransactionIdentifier(refundParameters.getReferencedTransactionIdentifier());
            // Like registration, the refund refreshes the shared whitelist and processing options
            // from the current mock configuration.
            configuration.setWhitelistAccessories(accessoryWhitelistMapper.getWhitelistAccessories(mockConfiguration.getWhitelistBehavior()));
            ProcessingOptionsContainer container = processingOptionsFactory.createProcessingOptions(mockConfiguration);
            configuration.setProcessingOptionsContainer(container);

            if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE) {
                setTransactionStatus(refundTransaction, TransactionStatus.DECLINED);
            } else {
                setTransactionStatus(refundTransaction, TransactionStatus.APPROVED);
            }
            attachReceipts(locale, refundTransaction);
            callback.success(refundTransaction);
            return null;
        });
    }

    /**
     * Returns the original transaction, identified by the referenced identifier, with its refund
     * nested inside its refund details. DECLINE fails outright instead of returning a declined
     * transaction.
     */
    @Override
    public void refundTransactionV21(final TransactionParameters refundParameters, final Locale locale, final TransactionOutcomeListener callback) {
        Task.callInBackground(() -> {

            mockDelay.waitDelayLong();

            if (transactionMode == TransactionMode.OFFLINE && refundParameters.getAmount() != null) {
                callback.failure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Cannot partially refund an offline transaction"));
                return null;
            }

            if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE) {
                callback.failure(new DefaultMposError(ErrorType.TRANSACTION_DECLINED, "Refund was declined"));
                return null;
            }

            // The original is rebuilt from the refund parameters, so its amount and currency are
            // the refund's. Its identifier is the referenced transaction identifier rather than a
            // new one.
            DefaultTransaction originalTransaction = transactionFactory.createTransaction(refundParameters, null, null, transactionMode);
            originalTransaction.setIdentifier(refundParameters.getReferencedTransactionIdentifier());
            configuration.setWhitelistAccessories(accessoryWhitelistMapper.getWhitelistAccessories(mockConfiguration.getWhitelistBehavior()));
            ProcessingOptionsContainer container = processingOptionsFactory.createProcessingOptions(mockConfiguration);
            configuration.setProcessingOptionsContainer(container);
            // The same status goes on the original and on the nested refund: ACCEPTED offline,
            // APPROVED online.
            TransactionStatus refundStatus = transactionMode == TransactionMode.OFFLINE ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED;
            setTransactionStatus(originalTransaction, refundStatus);

            // The nested refund copies the original's amount and currency and gets its own random
            // identifier; the original keeps the referenced one.
            DefaultRefundTransaction refundTransaction = new DefaultRefundTransaction();
            refundTransaction.setStatus(refundStatus);
            refundTransaction.setAmount(originalTransaction.getAmount());
            refundTransaction.setCurrency(originalTransaction.getCurrency());
            refundTransaction.setCode(TransactionTypeDetailsCode.REFUND_AFTER_CLEARING);
            refundTransaction.setType(TransactionType.CHARGE);
            refundTransaction.setIdentifier(UUID.randomUUID().toString());

            DefaultRefundDetails defaultRefundDetails = new DefaultRefundDetails();
            // After this refund the original counts as REFUNDED, and an empty process set marks no
            // further refund as possible.
            defaultRefundDetails.setRefundDetailsStatus(RefundDetailsStatus.REFUNDED);
            defaultRefundDetails.setRefundDetailsProcesses(EnumSet.noneOf(RefundDetailsProcess.class));
            defaultRefundDetails.setRefundTransactions(Collections.singletonList(refundTransaction));
            originalTransaction.setRefundDetails(defaultRefundDetails);

            attachReceipts(locale, originalTransaction);

            callback.success(originalTransaction);
            return null;
        });
    }

    /**
     * Builds the tipped transaction through the factory from the tip parameters and approves it.
     * Only ERROR_DURING_EXECUTE fails, and it does so before anything is created.
     */
    @Override
    public void tipAdjustTransaction(final TransactionParameters tipParameters, final Locale locale, final TransactionOperationListener callback) {
        Task.callInBackground(() -> {
            mockDelay.waitDelayLong();

            if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_EXECUTE) {
                callback.failure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked " +
                        "ProcessingBehaviour." + "ERROR_DURING_EXECUTE"));
                return null;
            }

            DefaultTransaction tippedTransaction = transactionFactory.createTippedTransaction(tipParameters);
            setTransactionStatus(tippedTransaction, TransactionStatus.APPROVED);
            attachReceipts(locale, tippedTransaction);

            callback.success(tippedTransaction);
            return null;
        });
    }

    /**
     * Three behaviors fail before anything is created, checked in this order:
     * ERROR_DURING_EXECUTE, INCREMENTAL_AUTH_NOT_POSSIBLE and
     * INCREMENTAL_AUTH_NOT_SUPPORTED_BY_CARD. Any other behavior approves.
     */
    @Override
    public void incrementalAuthorizationTransaction(final TransactionParameters incrementalAuthorizationParameters, final Locale locale, final TransactionCallback incrementalAuthorizationListener) {
        Task.callInBackground(() -> {
            mockDelay.waitDelayLong();

            if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_EXECUTE) {
                incrementalAuthorizationListener.failure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked " +
                        "ProcessingBehaviour." + "ERROR_DURING_EXECUTE"));
                return null;
            }

            if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCREMENTAL_AUTH_NOT_POSSIBLE) {
                incrementalAuthorizationListener.failure(new DefaultMposError(ErrorType.INCREMENTAL_AUTH_NOT_POSSIBLE, "Mocked " +
                        "ProcessingBehaviour." + "INCREMENTAL_AUTH_NOT_POSSIBLE"));
                return null;
            }

            if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCREMENTAL_AUTH_NOT_SUPPORTED_BY_CARD) {
                incrementalAuthorizationListener.failure(new DefaultMposError(ErrorType.INCREMENTAL_AUTH_NOT_SUPPORTED_BY_CARD, "Mocked " +
                        "ProcessingBehaviour." + "INCREMENTAL_AUTH_NOT_SUPPORTED_BY_CARD"));
                return null;
            }

            // The referenced identifier goes to the factory as the third argument, so the new
            // transaction is linked to the authorization it increments.
            DefaultTransaction incrementalAuthTransaction = transactionFactory.createTransaction(incrementalAuthorizationParameters, null, incrementalAuthorizationParameters.getReferencedTransactionIdentifier(), transactionMode);
            setTransactionStatus(incrementalAuthTransaction, TransactionStatus.APPROVED);
            attachReceipts(locale, incrementalAuthTransaction);

            incrementalAuthorizationListener.success(incrementalAuthTransaction);
            return null;
        });
    }

    /**
     * Captures a referenced transaction. The result is a newly built transaction marked captured
     * and APPROVED, and only ERROR_DURING_EXECUTE fails.
     */
    @Override
    public void captureTransaction(final TransactionParameters captureParameters, final Locale locale, final TransactionCallback listener) {
        Task.callInBackground(() -> {
            mockDelay.waitDelayLong();

            if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_EXECUTE) {
                listener.failure(new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Mocked " +
                        "ProcessingBehaviour." + "ERROR_DURING_EXECUTE"));
                return null;
            }

            DefaultTransaction transaction = transactionFactory.createTransaction(captureParameters, null, captureParameters.getReferencedTransactionIdentifier(), transactionMode);
            transaction.setCaptured(true);
            setTransactionStatus(transaction, TransactionStatus.APPROVED);
            attachReceipts(locale, transaction);

            listener.success(transaction);
            return null;
        });
    }

    /**
     * Session lookups start from these fixed charge parameters, so their amount, subject and
     * custom identifier never come from the caller.
     */
    private TransactionParameters createDefaultParameters() {
        return new TransactionParameters.Builder()
                .charge(DefaultMockConfiguration.AMOUNT_UNUSED, Currency.EUR)
                .subject("mock subject")
                .customIdentifier("mock" + "customIdentifier")
                .build();
    }

    /**
     * Looks up a transaction by identifier. One fixed identifier simulates a timeout by sleeping
     * for the configured mock lookup timeout and then failing with SERVER_TIMEOUT; every other
     * identifier runs the session lookup.
     */
    @Override
    public void lookupTransactionByIdentifierWithReducedTimeout(String transactionIdentifier, Locale locale, AccessoryTransactionListener listener) {
        Task.callInBackground(() -> {
            if ("timeoutTransactionId".equals(transactionIdentifier)) {
                Thread.sleep(delayConfig.getMockTransactionLookupTimeout());
                listener.failure(transactionIdentifier,
                        new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Server timeout, error=could not read from socket"));
            } else {
                // A null identifier becomes "defaultSessionId", which matches no case in
                // lookupSession and keeps the workflow type from the previous lookup.
                lookupSession(transactionIdentifier != null ? transactionIdentifier : "defaultSessionId", listener);
            }
            return null;
        });
    }

    /**
     * The session identifier must be non-null, because lookupSession switches on it and a switch
     * on a null String throws a NullPointerException. The lookup's boolean becomes the task
     * result.
     */
    @Override
    public void lookupTransactionWithSessionIdentifier(String sessionIdentifier, String additionalData, AccessoryTransactionListener listener) {
        Task.callInBackground(() -> lookupSession(sessionIdentifier, listener));
    }

    /**
     * Resets the mock configuration to the unused amount before anything else. The behavior chosen
     * by the last registration's amount therefore no longer applies, and the behaviors read below
     * come from this reset. Returns true only when one of the two lookup errors was reported, and
     * false for every other outcome.
     */
    private boolean lookupSession(String sessionIdentifier, AccessoryTransactionListener listener) {
        ((DefaultMockConfiguration) mockConfiguration).setupWithAmount(DefaultMockConfiguration.AMOUNT_UNUSED);

        TransactionParameters transactionParameters = createDefaultParameters();

        io.mpos.paymentdetails.PaymentDetailsScheme scheme = PaymentDetailsScheme.UNKNOWN;
        io.mpos.paymentdetails.PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;

        // Known identifiers set the workflow type on the shared mock configuration and, for gift
        // cards, the transaction type. The workflow type stays set for later lookups.
        switch (sessionIdentifier) {
            case "activationGiftCardSessionIdentifier":
                mockConfiguration.setWorkflowTypeForSessionLookups(TransactionWorkflowType.GIFT_CARD);
                ((DefaultTransactionParameters) transactionParameters).setType(TransactionType.ACTIVATION);
                break;
            case "chargeGiftCardSessionIdentifier":
                mockConfiguration.setWorkflowTypeForSessionLookups(TransactionWorkflowType.GIFT_CARD);
                ((DefaultTransactionParameters) transactionParameters).setType(TransactionType.CHARGE);
                break;
            case "cashoutGiftCardSessionIdentifier":
                mockConfiguration.setWorkflowTypeForSessionLookups(TransactionWorkflowType.GIFT_CARD);
                ((DefaultTransactionParameters) transactionParameters).setType(TransactionType.CASHOUT);
                break;
            case "balanceInquiryGiftCardSessionIdentifier":
                mockConfiguration.setWorkflowTypeForSessionLookups(TransactionWorkflowType.GIFT_CARD);
                ((DefaultTransactionParameters) transactionParameters).setType(TransactionType.BALANCE_INQUIRY);
                break;
            // Alipay lookups keep the default CHARGE type but report the ALIPAY scheme with
            // BARCODE as the source; all other identifiers leave scheme and source UNKNOWN.
            case "alipaySessionIdentifier":
                mockConfiguration.setWorkflowTypeForSessionLookups(TransactionWorkflowType.ALTERNATIVE_PAYMENT_METHOD);
                scheme = PaymentDetailsScheme.ALIPAY;
                source = PaymentDetailsSource.BARCODE;
                break;
            // An unknown identifier only logs a warning. The workflow type set by an earlier
            // lookup stays in effect for this one.
            default:
                Log.w(LOG_TAG, "no behavior found for session identifier: " + sessionIdentifier);
        }
        // Waits after the workflow is chosen and before any gateway behavior is read.
        mockDelay.waitDelayLong();
        if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.ERROR_DURING_LOOKUP) {
            return failLookup(sessionIdentifier, listener,
                    new DefaultMposError(ErrorType.SERVER_ERROR, "Mocked GatewayBehavior.ERROR_DURING_LOOKUP"));
        }
        if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE) {
            return failLookup(sessionIdentifier, listener,
                    new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Mocked GatewayBehavior.INCONCLUSIVE_DURING_EXECUTE"));
        }
        // These three behaviors answer from the registered transaction instead of creating a new
        // one. Which call must have happened depends on the behavior: EXECUTE for the execute and
        // void variants, FINALIZE for the finalize variant.
        if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_EXECUTE ||
                mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_INCONCLUSIVE_FINALIZE ||
                mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_DURING_VOID) {
            MockTransactionState state = mockState.getLastTransactionState();
            DefaultMposError error;
            if (state != null) {
                MockCallType type;
                switch (mockConfiguration.getGatewayBehavior()) {
                    case APPROVE_INCONCLUSIVE_EXECUTE:
                    case APPROVE_DURING_VOID:
                        type = MockCallType.EXECUTE;
                        break;
                    default:
                        type = MockCallType.FINALIZE;
                }
                // Once the required call and a void are both recorded, the lookup reveals a copy
                // of the registered transaction as APPROVED with empty messages and no error. For
                // example, register, then an execute that times out under
                // APPROVE_INCONCLUSIVE_EXECUTE, then a failed void, then this lookup returns
                // APPROVED.
                if (state.getCalls().contains(type) && state.getCalls().contains(MockCallType.VOID)) {
                    Transaction original = state.getTransaction();
                    DefaultTransaction transaction = new DefaultTransaction(original.getAmount(), original.getCurrency(), original.getType());
                    transaction.mergeWithTransaction(original);
                    transaction.setStatus(TransactionStatus.APPROVED);
                    transaction.setStatusDetails(new DefaultTransactionStatusDetails(TransactionStatusDetailsCodes.APPROVED,
                            "", ""));
                    transaction.setError(null);
                    AdditionalAccessoryCapabilities additionalCapabilities = new AdditionalAccessoryCapabilities(false);
                    listener.success(sessionIdentifier, transaction, additionalCapabilities);
                    return false;
                } else if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_DURING_VOID) {
                    Transaction original = state.getTransaction();
                    DefaultTransaction transaction = new DefaultTransaction(original.getAmount(), original.getCurrency(), original.getType());
                    transaction.mergeWithTransaction(original);
                    transaction.setStatus(TransactionStatus.PENDING);
                    transaction.setStatusDetails(new DefaultTransactionStatusDetails(TransactionStatusDetailsCodes.PENDING_WAITING_FOR_PROCESSOR,
                            "", ""));
                    transaction.setError(null);
                    AdditionalAccessoryCapabilities additionalCapabilities = new AdditionalAccessoryCapabilities(false);
                    listener.success(sessionIdentifier, transaction, additionalCapabilities);
                    return false;
                }
                // A registered transaction whose calls match neither case yields
                // SERVER_UNAVAILABLE. Without any registration the lookup reports
                // TRANSACTION_REFERENCE_NOT_FOUND.
                error = new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Mocked GatewayBehavior." + mockConfiguration.getGatewayBehavior());
            } else {
                error = new DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND, "Mocked GatewayBehavior." + mockConfiguration.getGatewayBehavior());
            }
            listener.failure(sessionIdentifier, error);
            return false;
        }

        // The session identifier is passed to the factory, and the mode comes from this processor
        // rather than from the parameters.
        DefaultTransaction transaction = transactionFactory.createTransaction(transactionParameters, sessionIdentifier, null, transactionMode);

        ProcessingOptionsContainer ProcessingOptionsContainer = processingOptionsFactory.createProcessingOptions(mockConfiguration);
        configuration.setProcessingOptionsContainer(ProcessingOptionsContainer);

        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        // The workflow type comes from the shared mock configuration, so it reflects the switch
        // above or, for unknown identifiers, an earlier lookup. The scheme and source default to
        // UNKNOWN except for Alipay.
        paymentDetails.setWorkflowType(mockConfiguration.getWorkflowTypeForSessionLookups());
        paymentDetails.setScheme(scheme);
        paymentDetails.setSource(source);
        transaction.setWorkflow(mockConfiguration.getWorkflowTypeForSessionLookups());

        applyDccSupportedSchemes(transaction);

        AdditionalAccessoryCapabilities additionalCapabilities = new AdditionalAccessoryCapabilities(false);
        listener.success(sessionIdentifier, transaction, additionalCapabilities);
        return false;
    }

    /**
     * Every gift card result uses EUR and the same fixed expiry date. Only the two balances vary
     * between callers.
     */
    private DefaultGiftCardDetails createGiftCardDetails(BigDecimal previousBalance, BigDecimal currentBalance) throws ParseException {

        DefaultGiftCardDetails giftCardDetails = new DefaultGiftCardDetails();
        giftCardDetails.setPreviousBalance(previousBalance);
        giftCardDetails.setCurrentBalance(currentBalance);
        giftCardDetails.setExpiryDate(new UtcDateFormat().parse("2030-05-01"));
        giftCardDetails.setCurrency(Currency.EUR);
        return giftCardDetails;
    }

    /**
     * Reports the lookup error and returns true, the only way lookupSession signals that it
     * failed.
     */
    private boolean failLookup(String sessionIdentifier, AccessoryTransactionListener listener, DefaultMposError error) {

        listener.failure(sessionIdentifier, error);
        return true;
    }

    /**
     * The default card has a previous balance of zero and a current balance of 100. Charges read
     * only its current balance as their starting balance.
     */
    private DefaultGiftCardDetails defaultGiftCardDetails() throws ParseException {
        return createGiftCardDetails(BigDecimal.ZERO, new BigDecimal(100));
    }


    /**
     * Groups the three decline behaviors. All of them take the decline branch in execute, and
     * applyDeclinedIcc then sets the specific status code.
     */
    private boolean isDeclineBehavior() {
        return Helper.isInEnum(mockConfiguration.getGatewayBehavior(),
                new MockConfiguration.GatewayBehavior[]{MockConfiguration.GatewayBehavior.DECLINE,
                MockConfiguration.GatewayBehavior.DECLINE_VERIFICATION_FAILED,
                MockConfiguration.GatewayBehavior.DECLINE_FORBIDDEN_APPLICATION});
    }

    /**
     * APPROVE_EARLY approves at execute time only when the transaction needs no separate finalize
     * step: a non-ICC source, a refund, the QUICK_CHIP workflow behavior, or the gift card
     * workflow. Any one of these is enough.
     */
    private boolean shouldApproveEarly(Transaction transaction) {
        return mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_EARLY &&
                (transaction.getPaymentDetails().getSource() != PaymentDetailsSource.ICC ||
                        transaction.getType().isRefund() ||
                        mockConfiguration.getProcessingWorkflowBehaviors().contains(ProcessingOptions.Behavior.QUICK_CHIP) ||
                        ((DefaultTransaction) transaction).getWorkflow() == TransactionWorkflowType.GIFT_CARD);
    }

    /**
     * Declines with a fixed ARPC response code. The status details code becomes DECLINED_PROCESSOR
     * unless one of the two specific decline behaviors replaces it below.
     */
    private void applyDeclinedIcc(Transaction transaction, DefaultTransaction defaultTransaction) throws ParseException {
        setTransactionStatus(defaultTransaction, TransactionStatus.DECLINED);
        new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails()).setDataArpc(new TlvObject[]{
                TagAuthorisationResponseCode.create(EnDecodeHelper.toAscii("05"))
        });
        // Declined gift card inquiries, charges and cashouts report unchanged balances of 100
        // before and after. Declined activations get no gift card details.
        if (defaultTransaction.getWorkflow().equals(TransactionWorkflowType.GIFT_CARD) &&
                Helper.isInEnum(defaultTransaction.getType(), new TransactionType[]{TransactionType.BALANCE_INQUIRY, TransactionType.CHARGE, TransactionType.CASHOUT})) {
            defaultTransaction.setGiftCardDetails(createGiftCardDetails(new BigDecimal(100), new BigDecimal(100)));
        }
        if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE_VERIFICATION_FAILED) {
            defaultTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.DECLINED_VERIFICATION_FAILED);
        }
        if (mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.DECLINE_FORBIDDEN_APPLICATION) {
            defaultTransaction.getStatusDetails().setCode(TransactionStatusDetailsCodes.DECLINED_FORBIDDEN_APPLICATION);
        }
    }

    /**
     * Approves with the given ARPC: ACCEPTED offline, APPROVED online. For the gift card workflow
     * it then fills in balances per transaction type, and some types also change the amount or
     * status.
     */
    private void applyApprovedIcc(Transaction transaction, DefaultTransaction defaultTransaction, String arpc) throws ParseException {
        setTransactionStatus(defaultTransaction, transactionMode == TransactionMode.OFFLINE ? TransactionStatus.ACCEPTED : TransactionStatus.APPROVED);
        new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails()).setDataArpc(new TlvObject[]{
                TagAuthorisationResponseCode.create(EnDecodeHelper.toAscii(arpc))
        });
        if (defaultTransaction.getWorkflow() == TransactionWorkflowType.GIFT_CARD) {
            switch (transaction.getType()) {
                case ACTIVATION:
                    // Activation starts the card at zero and sets its current balance to the
                    // transaction amount.
                    defaultTransaction.setGiftCardDetails(createGiftCardDetails(BigDecimal.ZERO, transaction.getAmount()));
                    break;
                case CHARGE:
                    // Charges start from a balance of 100. A 30.00 charge leaves 70.00 and stays
                    // APPROVED. A 150 charge would go to -50, so the balance is floored at zero,
                    // the status becomes APPROVED_PARTIALLY, and the amount drops to 100. Both
                    // outcomes set APPROVED even in offline mode.
                    BigDecimal previousBalance = defaultGiftCardDetails().getCurrentBalance();
                    BigDecimal newBalance = previousBalance.subtract(defaultTransaction.getAmount());
                    if (newBalance.compareTo(BigDecimal.ZERO) < 0) {
                        newBalance = BigDecimal.ZERO;
                        setStatusWithCode(defaultTransaction, TransactionStatus.APPROVED, TransactionStatusDetailsCodes.APPROVED_PARTIALLY);
                        defaultTransaction.setAmount(previousBalance);
                    } else {
                        setStatusWithCode(defaultTransaction, TransactionStatus.APPROVED, TransactionStatusDetailsCodes.APPROVED);
                    }
                    defaultTransaction.setGiftCardDetails(createGiftCardDetails(previousBalance, newBalance));
                    break;
                // Cashout empties the card: the balance goes from 100 to zero, and the amount and
                // currency are replaced by 100 in the card's EUR currency.
                case CASHOUT:
                    defaultTransaction.setGiftCardDetails(createGiftCardDetails(new BigDecimal(100), BigDecimal.ZERO));
                    defaultTransaction.setAmount(new BigDecimal(100));
                    defaultTransaction.setCurrency(defaultTransaction.getGiftCardDetails().getCurrency());
                    break;
                case BALANCE_INQUIRY:
                    defaultTransaction.setGiftCardDetails(createGiftCardDetails(new BigDecimal(100), new BigDecimal(100)));
                    break;
            }
        }
    }

    /**
     * Replaces the whole status details object, using the same message for both message fields;
     * any earlier messages are discarded.
     */
    private void setStatusWithDetails(final DefaultTransaction transaction, TransactionStatus transactionStatus, TransactionStatusDetailsCodes code, final String message) {
        transaction.setStatus(transactionStatus);
        transaction.setStatusDetails(new DefaultTransactionStatusDetails(code, message, message));
    }

    /**
     * Unlike setStatusWithDetails, this changes only the code on the existing details object and
     * keeps its messages.
     */
    private void setStatusWithCode(DefaultTransaction transaction, TransactionStatus transactionStatus, TransactionStatusDetailsCodes code) {
        transaction.setStatus(transactionStatus);
        transaction.getStatusDetails().setCode(code);
    }

    /**
     * ICC cards go to PENDING with the ARPC, and finalizeTransaction later reduces the amount
     * under the same behavior. Other sources are approved partially right away at 80%, floored to
     * cents; for example, 12.34 becomes 9.872 and then 9.87.
     */
    private void applyPartialApproval(Transaction transaction, DefaultTransaction defaultTransaction, String arpc) {
        if (transaction.getPaymentDetails().getSource() == PaymentDetailsSource.ICC) {
            setTransactionStatus(defaultTransaction, TransactionStatus.PENDING);
            new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails()).setDataArpc(new TlvObject[]{
                    TagAuthorisationResponseCode.create(EnDecodeHelper.toAscii(arpc))
            });
        } else {
            setStatusWithCode(defaultTransaction, TransactionStatus.APPROVED, TransactionStatusDetailsCodes.APPROVED_PARTIALLY);
            defaultTransaction.setAmount(transaction.getAmount().multiply(BigDecimal.valueOf(0.8)).setScale(2, ROUNDING_CONTEXT.getRoundingMode()));
        }
    }

    /**
     * Only online charges qualify. In offline mode, and for other transaction types,
     * APPROVE_PARTIALLY falls through to the later execute branches.
     */
    private boolean isPartialApprovalCase(Transaction transaction) {
        return mockConfiguration.getGatewayBehavior() == MockConfiguration.GatewayBehavior.APPROVE_PARTIALLY &&
                transactionMode == TransactionMode.ONLINE &&
                transaction.getType() == TransactionType.CHARGE;
    }

    /**
     * The code check stops a second request. After the first request sets
     * INITIALIZED_TRANSACTION_REQUEST_PIN, the next execute of the same transaction skips this
     * branch.
     */
    private boolean needsOnlinePin(final DefaultTransaction defaultTransaction) {
        return mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.SCA_REQUEST_ONLINE_PIN) &&
                defaultTransaction.getPaymentDetails().getSource().isNfc()
                && !defaultTransaction.getStatusDetails().getCode().equals(TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_PIN);
    }

    /**
     * The same guard applies: once the code is INITIALIZED_WITH_REPLACEMENT, a repeated execute no
     * longer asks for replacement.
     */
    private boolean needsReplacement(DefaultTransaction defaultTransaction) {
        return mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.SCA_FALLBACK_TO_ICC)
                && defaultTransaction.getPaymentDetails().getSource().isNfc()
                && !defaultTransaction.getStatusDetails().getCode().equals(TransactionStatusDetailsCodes.INITIALIZED_WITH_REPLACEMENT);
    }

    /**
     * The second tap is requested only once per transaction, because the requested code on the
     * transaction turns this check false.
     */
    private boolean needsSecondTap(final DefaultTransaction defaultTransaction) {
        return mockConfiguration.getGatewayBehavior().equals(MockConfiguration.GatewayBehavior.SCA_REQUEST_SECOND_TAP) &&
                defaultTransaction.getPaymentDetails().getSource().isNfc()
                && !defaultTransaction.getStatusDetails().getCode().equals(TransactionStatusDetailsCodes.INITIALIZED_TRANSACTION_REQUEST_CUSTOMER_DEVICE_AUTHORIZATION_WITH_CVM_LIMIT_ZERO);
    }

    /**
     * Both receipts are built from the transaction as it is now, so this call must follow any
     * status, amount or detail change meant to appear on the receipts.
     */
    private void attachReceipts(Locale locale, DefaultTransaction transaction) {
        transaction.setCustomerReceipt(receiptFactory.createCustomerReceipt(locale, transaction));
        transaction.setMerchantReceipt(receiptFactory.createMerchantReceipt(locale, transaction));
    }

    private boolean isVerification(DefaultTransaction defaultTransaction) {
        return defaultTransaction.getType() == TransactionType.VERIFICATION;
    }

    /**
     * The custom identifier picks the outcome: "error", "decline" and "pending" select the
     * matching status and code, and any other value, or null, approves. Every outcome is reported
     * through onSuccess.
     */
    private void applyDefaultExecution(TransactionStatusListener listener, DefaultTransaction defaultTransaction) {
        TransactionStatus status;
        TransactionStatusDetailsCodes statusDetailCode;
        if (defaultTransaction.getCustomIdentifier() != null) {
            switch (defaultTransaction.getCustomIdentifier()) {
                case "error":
                    status = TransactionStatus.ERROR;
                    statusDetailCode = TransactionStatusDetailsCodes.ERROR_PROCESSOR_CONNECTION_NO_RESPONSE;
                    break;
                case "decline":
                    status = TransactionStatus.DECLINED;
                    statusDetailCode = TransactionStatusDetailsCodes.DECLINED_PROCESSOR;
                    break;
                case "pending":
                    status = TransactionStatus.PENDING;
                    statusDetailCode = TransactionStatusDetailsCodes.PENDING_AWAITING_FINALIZATION;
                    break;
                default:
                    status = TransactionStatus.APPROVED;
                    statusDetailCode = TransactionStatusDetailsCodes.APPROVED;
                    break;
            }
        } else {
            status = TransactionStatus.APPROVED;
            statusDetailCode = TransactionStatusDetailsCodes.APPROVED;
        }
        setStatusWithDetails(defaultTransaction, status, statusDetailCode, "");
        listener.onSuccess(defaultTransaction);
    }

    /**
     * Sets INITIALIZED with the given code and a fixed message. It records a previous transaction
     * holding only the amount, currency and type, then reports through onSuccess so the caller can
     * gather the customer step and execute again.
     */
    private void requestPinEntry(TransactionStatusListener listener, DefaultTransaction defaultTransaction, TransactionStatusDetailsCodes statusDetailsCodes) {
        setStatusWithDetails(defaultTransaction, TransactionStatus.INITIALIZED, statusDetailsCodes, "waiting for PIN entry");
        defaultTransaction.setPreviousTransaction(new DefaultTransaction(defaultTransaction.getAmount(), defaultTransaction.getCurrency(), defaultTransaction.getType()));
        listener.onSuccess(defaultTransaction);
    }
}
