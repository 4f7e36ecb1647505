/*
 * Runs a barcode-based alternative payment (WeChat Pay or Alipay) on a payment accessory, from
 * connecting to the device until it disconnects or goes idle. start() registers listeners and
 * connects, then updateAccessory() checks for updates, showScanPrompt() asks the shopper for a
 * code, and startScanner2() waits for one scan. A scan builds account parameters, registers or
 * reuses the transaction, shows a processing screen and hands the transaction to the provider.
 * Results come back through transactionListener and providerComponentListener, are shown on the
 * device, and end in scheduleDisconnect() or cleanup() depending on keep-alive. Progress goes to
 * listeners through processReporter, and abort requests are routed by which stage is active.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.barcode.BarcodeAccessoryComponent;
import io.mpos.accessories.components.barcode.BarcodeDetails;
import io.mpos.accessories.components.barcode.BarcodeScanMode;
import io.mpos.accessories.components.barcode.BarcodeScanTriggerType;
import io.mpos.accessories.components.barcode.StartScanListener;
import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.listener.AbortTransactionListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.processors.payworks.services.response.dto.serialization.TransactionStatusDetailsCodesSerializer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.util.Pair;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;
import io.mpos.transactionprovider.AccessoryUpdateListener;
import io.mpos.transactionprovider.RegisteringTransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Currency;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.parameters.TransactionParameters;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

public class BarcodeScannerProcess
        extends AbstractStartableTransactionProcess
    {

    /**
     * Built from the scanned barcode in registerScannedTransaction and passed to
     * provider.executeTransaction once the processing screen has been shown; null before a scan.
     */
    private AccountParameters accountParameters;
    /**
     * Holds the process from connectToAccessory, can be replaced by the one reported in the
     * CONNECTING_TO_ACCESSORY status, and is then replaced by the update process; canBeAborted and
     * requestAbort ask it whether it can still be stopped.
     */
    private AccessoryProcess accessoryProcess;

    private final DelayConfig delayConfig;

    /**
     * Set only when the connect process completes, in any final state; the display and disconnect
     * calls cast it to PaymentAccessory, so they rely on the connected device being one.
     */
    private Accessory accessory;
    /**
     * May be null when the process starts from TransactionParameters alone; it is then created
     * from the scan in registerScannedTransaction, and every later use checks it or runs after
     * that point.
     */
    private DefaultTransaction transaction;
    private TransactionParameters transactionParameters;
    private TransactionLocalRegistrationService registrationService;
    private AccessoryParameters accessoryParameters;
    private AccessoryModule accessoryModule;
    private DefaultProvider provider;
    private TransactionProcessListener processListener;
    private EventDispatcher eventDispatcher;
    private ProcessTracker processTracker;
    private PaymentAccessoryDisplay displayPresenter;
    private BarcodeAccessoryComponent barcodeComponent;
    /**
     * True from the scanner's ready callback until its scan, failure or aborted callback; while
     * true, canBeAborted reports true and requestAbort can stop the scanner directly.
     */
    private boolean scanning;
    /**
     * Set only in requestAbort's first branch and never cleared here, so after the accessory
     * process has been aborted once, neither that branch nor the scanner-only branch runs again.
     */
    private boolean abortRequested;
    /**
     * Resolved once in the constructor and used for every state report, including reports made
     * before a transaction exists.
     */
    private TransactionType transactionType;
    /**
     * Final snapshots taken at construction, shown on the scan prompt and in the WAITING_FOR_SCAN
     * report; later changes to the transaction do not change them.
     */
    private final BigDecimal amount;
    private final Currency currency;
    private TransactionProcessStateManager processReporter;
    private AbortTransactionListener abortListener;

    /**
     * Either transactionParameters or transaction must be non-null: with null parameters, the
     * type, amount and currency are read from the transaction, which is cast to
     * DefaultTransaction.
     */
    public BarcodeScannerProcess(final Transaction transaction,
                                 final TransactionParameters transactionParameters,
                                 final AccessoryParameters accessoryParameters,
                                 final AccessoryModule accessoryModule,
                                 final DefaultProvider provider,
                                 final ProcessTracker processTracker,
                                 final TransactionLocalRegistrationService registrationService,
                                 final TransactionProcessListener processListener,
                                 final PaymentAccessoryDisplay displayPresenter,
                                 final DelayConfig delayConfig) {

        this.delayConfig = delayConfig;
        this.transaction = (DefaultTransaction)transaction;
        this.transactionParameters = transactionParameters;
        this.registrationService = registrationService;
        this.accessoryParameters = accessoryParameters;
        this.accessoryModule = accessoryModule;
        this.provider = provider;
        this.processListener = processListener;
        this.eventDispatcher = provider.getPlatformToolkit().getEventDispatcher();
        this.processTracker = processTracker;
        this.displayPresenter = displayPresenter;
        this.scanning = false;
        this.abortRequested = false;
        // Parameters win over the transaction, so a process started from parameters alone still
        // has a type, amount and currency before any transaction is registered.
        this.transactionType = transactionParameters != null ? TransactionTypeResolver.getTransactionType(transactionParameters) : this.transaction.getType();
        this.amount = transactionParameters != null? transactionParameters.getAmount() : this.transaction.getAmount();
        this.currency = transactionParameters != null? transactionParameters.getCurrency() : this.transaction.getCurrency();
        // The reporter gets this process, the dispatcher and the listener, so all state changes
        // below reach the listener through it rather than directly.
        this.processReporter = new TransactionProcessStateManager("BarcodeScannerTransactionProcess", this, eventDispatcher, processListener);
        // Registered as a voiding listener only in abortTransactionRequest; it drives the screens
        // and the teardown after a merchant abort of a registered transaction.
        this.abortListener = new AbortTransactionListener() {
            @Override
            public void onTransactionAbortSuccess() {
                // On success the abort is reported as completed processing first; both outcomes of
                // the aborting prompt lead to scheduleCompletion, which shows the final screen and
                // reports ABORTED.
                processReporter.updateState(TransactionProcessDetailsState.PROCESSING, TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED);
                displayPresenter.showStatusPrompt(
                        (PaymentAccessory) accessory,
                        GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                                this::completeAbortWithPrompt,
                                this::completeAbortWithError
                        ),
                        LocalizationPrompt.TRANSACTION_ABORTING,
                        TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED,
                        transactionType,
                        DefaultTransaction.getWorkflowOrNull(BarcodeScannerProcess.this.transaction),
                        amount,
                        currency);
            }

            @Override
            public void onTransactionAbortFailure(MposError error) {
                // The listener is removed here because this path skips abortWithPrompt and
                // abortWithError, which remove it on the success path.
                provider.removeTransactionVoidingListener(this);
                processReporter.updateWithError(error, false, transactionType);

                displayPresenter.showPrompt(
                        (PaymentAccessory) accessory,
                        GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                                this::disconnectOrKeepAliveOnPrompt,
                                this::disconnectOrKeepAliveOnError
                        ),
                        LocalizationPrompt.GENERIC_ERROR);
            }

            // The parameter named accessory shadows the outer field, so the helpers below name
            // BarcodeScannerProcess.this.accessory explicitly when they disconnect or reset the
            // display.
            private void completeAbortWithPrompt(Accessory accessory, LocalizationPrompt prompt) {
                scheduleCompletion();
            }

            private void completeAbortWithError(Accessory accessory, MposError error) {
                scheduleCompletion();
            }

            private void disconnectOrKeepAliveOnError(Accessory accessory, MposError error) {
                // Without keep-alive the accessory is disconnected after a delay, and cleanup runs
                // when the disconnect completes; with keep-alive, cleanup runs at once and the
                // device returns to its idle screen.
                if (accessoryParameters.isKeepAlive() == false) {
                    scheduleDisconnect((PaymentAccessory) BarcodeScannerProcess.this.accessory);
                } else {
                    cleanup();
                    ((PaymentAccessory) BarcodeScannerProcess.this.accessory).getDisplayModule().displayIdleScreenAfterTimeout();
                }
            }

            private void disconnectOrKeepAliveOnPrompt(Accessory accessory, LocalizationPrompt prompt) {
                if (accessoryParameters.isKeepAlive() == false) {
                    scheduleDisconnect((PaymentAccessory) BarcodeScannerProcess.this.accessory);
                } else {
                    cleanup();
                    ((PaymentAccessory) BarcodeScannerProcess.this.accessory).getDisplayModule().displayIdleScreenAfterTimeout();
                }
            }
        };
        // Reported last so the listener sees INITIALIZED only after all fields, including the
        // reporter and abort listener, are in place.
        this.processReporter.updateStateDetailsForType(TransactionProcessDetailsStateDetails.INITIALIZED, transactionType);
    }

    /**
     * Wraps the scanned code as the shopper account identifier with PaymentDetailsSource.BARCODE.
     */
    private AccountParameters createAccountParameters(
            String barcodeValue,
            PaymentDetailsScheme scheme) {

        StringBuilder logLine = new StringBuilder()
                .append("Creating account parameters")
                .append(" for ")
                .append(scheme);

        // Only WECHAT_PAY selects WeChat Pay; any other scheme, null included, builds Alipay
        // parameters.
        return (scheme == PaymentDetailsScheme.WECHAT_PAY
                ? new AccountParameters.Builder().alternativePaymentMethod().weChatPay()
                : new AccountParameters.Builder().alternativePaymentMethod().alipay())
                .shopperAccountIdentifier(PaymentDetailsSource.BARCODE, barcodeValue).build();
    }
    
    /**
     * Runs as a continuation after the barcode device delay and always reports the
     * merchant-aborted code; the prompt's success leads to abortWithPrompt and its error to
     * abortWithError. Returns null because the continuation has no result.
     */
    private Object showCompletionScreen(Task<Void> voidResponseTask) throws Exception {
        displayPresenter.showStatusPrompt(
                (PaymentAccessory) accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::abortWithPrompt, this::abortWithError),
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED,
                transactionType,
                DefaultTransaction.getWorkflowOrNull(transaction),
                transaction == null ? null : transaction.getAmount(),
                transaction == null ? null : transaction.getCurrency());
        return null;
    }
    
    /**
     * Ends the session: once the disconnect completes, the result is logged and cleanup runs
     * whether or not the disconnect succeeded, so listeners and the process counter are released
     * either way.
     */
    private Object disconnectAccessory(PaymentAccessory paymentAccessory, Task<Void> responseTask) throws Exception {
        accessoryModule.disconnectFromAccessory(paymentAccessory, new AccessoryDisconnectListener2() {
            public void handleDisconnectResult(AccessoryProcessDetails details) {
                String errorLog = "accessory disconnect failure: ";
                String successLog = "accessory disconnect success";
                Log.i("BarcodeScannerTransactionProcess", details.getError() != null? errorLog + details.getError(): successLog);
                cleanup();
            }

            @Override
            public void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
                handleDisconnectResult((AccessoryProcessDetails) details);
            }

            @Override
            public void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {}
        });
        return null;
    }
    
    /**
     * Wraps showScanPrompt so it can run through Task.callInBackground once the accessory update
     * has completed.
     */
    private Callable<Void> createScanCallable(final Currency currency, final BigDecimal amount) {
        return () -> showScanPrompt(currency, amount);
    }

    /**
     * Used for scanner failures and transaction failures; either prompt outcome calls
     * finishTransaction(null), which skips the status report and only disconnects or cleans up.
     */
    private void showGenericError() {
        displayPresenter.showPrompt((PaymentAccessory) accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::finishAfterPrompt, this::finishOnError),
                LocalizationPrompt.GENERIC_ERROR);
    }
    
    /**
     * Starts a single, button-triggered scan with a beep and reports each scanner event; the
     * component is kept so that requestAbort can stop it.
     */
    private void startScanner2(Accessory accessory) {
        StartScanParameters scanParameters = createScanParameters();
        barcodeComponent = (BarcodeAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.BARCODE_SCANNER);
        barcodeComponent.startScanner(scanParameters, new StartScanListener() {
            @Override
            public void ready() {
                // Only now can requestAbort stop the scan through the scanner branch, and the
                // listener is told to wait for a scan, with the formatted amount as the argument.
                scanning = true;
                String formattedAmount = new CurrencyWrapper(currency, provider.getLocale()).formatAmountAndCurrency(amount);
                processReporter.updateStateWithArgument(TransactionProcessDetailsState.WAITING_FOR_SCAN, TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_SCAN, formattedAmount);
            }

            @Override
            public void scan(BarcodeDetails details) {
                // A code was read, so scanning is cleared before the transaction is registered and
                // processing begins.
                scanning = false;
                registerScannedTransaction(details.getBarcode(), transaction, transactionParameters);
            }

            @Override
            public void failure(MposError error) {
                // The error is reported before the generic error prompt, whose outcome leads to
                // disconnect or cleanup.
                processReporter.updateWithError(error, false, transactionType);
                showGenericError();
                scanning = false;
            }

            @Override
            public void aborted() {
                scanning = false;
                // With a transaction it is marked merchant-aborted and aborted at the provider,
                // and abortListener takes over; without one, nothing exists at the provider, so
                // only the completion screen and teardown are scheduled.
                if(transaction != null) {
                    TransactionAbortHelper.applyAbortReason(AbortReason.MERCHANT_ABORTED, transaction);
                    processReporter.setTransaction(transaction);
                    abortTransactionRequest();
                } else {
                    processReporter.updateState(TransactionProcessDetailsState.PROCESSING, TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED);
                    scheduleCompletion();
                }
            }
        });
    }
    
    /**
     * Reached when the final abort screen cannot be shown: ABORTED is reported, then the error,
     * and the accessory is always disconnected, whatever the keep-alive setting.
     */
    private void abortWithError(Accessory accessory, MposError error) {
        processReporter.updateState(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);
        if (transaction != null) {
            provider.removeTransactionVoidingListener(abortListener);
        }
        processReporter.updateWithError(error, false, transactionType);
        scheduleDisconnect((PaymentAccessory) this.accessory);
    }

    /**
     * Reached after the final abort screen has been shown; the voiding listener is removed only
     * when a transaction exists, because abortListener is registered only for one.
     */
    private void abortWithPrompt(Accessory accessory, LocalizationPrompt prompt) {
        processReporter.updateStateForType(TransactionProcessDetailsState.ABORTED,
                TransactionProcessDetailsStateDetails.ABORTED, transactionType);
        if (accessoryParameters.isKeepAlive() == false) {
            scheduleDisconnect((PaymentAccessory) this.accessory);
        } else {
            cleanup();
            ((PaymentAccessory) this.accessory).getDisplayModule().displayIdleScreenAfterTimeout();
        }
        if (transaction != null) {
            provider.removeTransactionVoidingListener(abortListener);
        }
    }

    /**
     * Shows the final status code of an approved or declined transaction; both prompt outcomes
     * pass the same transaction on to finishTransaction.
     */
    private void showTransactionResult(Transaction transaction) {
        displayPresenter.showStatusPrompt((PaymentAccessory) this.accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory1, prompt) -> handleResultPrompt(transaction, accessory1, prompt),
                        (accessory1, error) -> handleResultError(transaction, accessory1, error)),
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.getStatusDetails().getCode(),
                transaction.getType(),
                DefaultTransaction.getWorkflowOrNull(transaction),
                transaction.getAmount(),
                transaction.getCurrency());
    }

    private void handleResultError(Transaction transaction, Accessory accessory, MposError mposError) {
        finishTransaction(transaction);
    }

    private void handleResultPrompt(Transaction transaction, Accessory accessory, LocalizationPrompt localizationPrompt) {
        finishTransaction(transaction);
    }
    
    /**
     * The transaction argument is the field's value when the scan happens; the scheme comes from
     * the parameters when no transaction exists yet, and from the transaction's payment details
     * otherwise.
     */
    private void registerScannedTransaction(String barcodeValue, DefaultTransaction transaction, TransactionParameters transactionParameters) {

        if(transaction == null) {
            this.accountParameters = createAccountParameters(barcodeValue, transactionParameters.getScheme());
            // A new transaction is registered locally from the parameters plus the scanned
            // account, so from here on the transaction field is non-null.
            this.transaction = registrationService.createFromTransactionParametersAndAccountParameters(transactionParameters, accountParameters);
        } else {
            this.accountParameters = createAccountParameters(barcodeValue, transaction.getPaymentDetails().getScheme());
            this.transaction = transaction;
        }

        // The reporter must know the transaction before startProcess, so that the listener sees it
        // in the registered and PROCESSING updates.
        this.processReporter.setTransaction(this.transaction);
        startProcess();
    }

    /**
     * After the prompt has been shown, disconnectAfterPrompt starts the scanner; if the prompt
     * fails, the error is reported and the accessory disconnected.
     */
    private Void showScanPrompt(Currency currency1, BigDecimal amount1) throws Exception {
        displayPresenter.showPrompt((PaymentAccessory) accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::disconnectAfterPrompt, this::disconnectOnError),
                LocalizationPrompt.SCAN_CODE,
                new CurrencyWrapper(currency1, provider.getLocale()).formatAmountAndCurrency(amount1));
        return null;
    }
    
    /**
     * Undoes registerListeners, removing both listeners and decrementing the non-card process
     * counter, and then sends the completed event.
     */
    private void cleanup() {
        provider.removeTransactionListener(this.transactionListener);
        provider.removeProviderComponentListener(this.providerComponentListener);
        processTracker.decrementNonCardProcessOngoing();
        processReporter.dispatchCompletedEvent();
    }


    /**
     * Both outcomes of the processing screen start execution, so a display error does not stop the
     * payment.
     */
    private void executeAfterError(Accessory accessory, MposError error) {
        provider.executeTransaction(transaction, accountParameters);
    }

    private void executeAfterPrompt(Accessory accessory, LocalizationPrompt prompt) {
        provider.executeTransaction(transaction, accountParameters);
    }
    
    /**
     * A null transaction or one with null or ERROR status skips the state update; the error paths
     * have already reported by then. Otherwise, for example, a declined transaction's status is
     * mapped to a state pair and its status code is serialized into the prompt.
     */
    private void finishTransaction(Transaction transaction) {
        if (transaction != null && transaction.getStatus() != null && transaction.getStatus() != TransactionStatus.ERROR) {
            String statusDetailsMessage = TransactionStatusDetailsCodesSerializer.getInstance().serialize(transaction.getStatusDetails().getCode());
            Pair<TransactionProcessDetailsState, TransactionProcessDetailsStateDetails> stateDetailsPair = TransactionStatusMapper.toStateAndDetails(transaction.getStatus());
            processReporter.updateState(stateDetailsPair.getFirst(), stateDetailsPair.getSecond());
            processReporter.updatePromptForType(transactionType, statusDetailsMessage);
        }

        // Same keep-alive split as the abort paths, but without the idle-screen reset.
        if (accessoryParameters.isKeepAlive() == false) {
            scheduleDisconnect((PaymentAccessory) this.accessory);
        } else {
            cleanup();
        }
    }
    
    /**
     * SINGLE mode means one scan callback per start; a new scan needs a new call to startScanner2.
     */
    private StartScanParameters createScanParameters() {
        return new StartScanParameters.Builder()
                .triggerType(BarcodeScanTriggerType.BUTTON_PRESSED)
                .mode(BarcodeScanMode.SINGLE)
                .beep(true)
                .build();
    }
    
    /**
     * Uses the accessory passed by the display callback, while the other disconnect paths use the
     * field.
     */
    private void disconnectOnError(Accessory accessory, MposError error) {
        processReporter.updateWithError(error, false, transactionType);
        scheduleDisconnect((PaymentAccessory) accessory);
    }

    /**
     * Despite the name, this starts the scanner on the stored accessory once the scan prompt is
     * showing.
     */
    private void disconnectAfterPrompt(Accessory accessory, LocalizationPrompt prompt) {
        startScanner2(this.accessory);
    }
    
    /**
     * The counter increment here is paired with the decrement in cleanup.
     */
    private void registerListeners() {
        processTracker.incrementNonCardProcessOngoing();
        provider.addTransactionListener(this.transactionListener);
        provider.addProviderComponentListener(this.providerComponentListener);
    }
    
    /**
     * Each handler acts only when objectsEqual holds between the event's transaction and this
     * process's transaction; the abort events are handled by abortListener instead.
     */
    private TransactionListener transactionListener = new TransactionListener() {
        @Override
        public void onTransactionAborted(Transaction transactionParameter) {
        }

        @Override
        public void onTransactionFailure(Transaction transactionParameter, MposError mposError) {
            if (objectsEqual(transaction, transactionParameter)) {
                // An INCONCLUSIVE status is reported with the flag set, so the listener can tell
                // an unknown outcome from a plain failure.
                processReporter.updateWithError(mposError, transactionParameter.getStatus() == TransactionStatus.INCONCLUSIVE, transactionType);
                showGenericError();
            }
        }

        @Override
        public void onTransactionApproved(Transaction transactionParameter) {
            // The reporter gets the transaction from the event before the result screen is shown;
            // declines below follow the same path.
            if(objectsEqual(transaction, transactionParameter)) {
                processReporter.setTransaction(transactionParameter);
                showTransactionResult(transactionParameter);
            }
        }

        @Override
        public void onTransactionDeclined(Transaction transactionParameter) {
            if(objectsEqual(transaction, transactionParameter)) {
                processReporter.setTransaction(transactionParameter);
                showTransactionResult(transactionParameter);
            }
        }

        @Override
        public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport actionSupport) {
        }

        @Override
        public void onTransactionAbortFailure(Transaction transaction, MposError error) {

        }

        @Override
        public void onTransactionAbortSuccess(Transaction transaction) {

        }
    };
    
    /**
     * Generic-error prompts finish with null so that finishTransaction does not overwrite the
     * error state already reported.
     */
    private void finishOnError(Accessory accessory, MposError error) {
        finishTransaction(null);
    }

    private void finishAfterPrompt(Accessory accessory, LocalizationPrompt prompt) {
        finishTransaction(null);
    }
    
    /**
     * Turns terminal display text and transaction state changes into process state details while a
     * transaction runs.
     */
    private ProviderComponentListener providerComponentListener = new ProviderComponentListener() {
        @Override
        public void onAccessoryStateChange(Accessory accessory, AccessoryState accessoryState) {}

        @Override
        public void onDisplayUpdate(String[] lines, DisplayUpdateType displayUpdateType, DisplayUpdateSupport displayUpdateSupport) {
            // The first display update after approval was requested moves the details to
            // PROCESSING_COMPLETED, with the lines formatted by DetailsTextHelper.
            if (processReporter.getDetails().getStateDetails() == TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL) {
                processReporter.updateStateDetailsWithArguments(TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED, DetailsTextHelper.formatLines(lines));
            } else if(processReporter.getDetails().getStateDetails().equals(TransactionProcessDetailsStateDetails.PROCESSING_COMPLETED)) {
                // Later updates keep PROCESSING_COMPLETED and replace its arguments with the raw
                // lines; in any other state, display updates are ignored.
                processReporter.updateStateDetailsWithArguments(processReporter.getDetails().getStateDetails(), lines);
            }
        }

        @Override
        public void onTransactionStateChange(Transaction transaction, TransactionState newState, boolean isNewStateFinal) {
            if (newState == TransactionState.AWAITING_COMPLETION) {
                // The type resolved at construction is used, so this path also works without
                // transactionParameters.
                processReporter.updateStateDetailsForType(TransactionProcessDetailsStateDetails.PROCESSING_WAITING_FOR_PROCESSOR_APPROVAL, transactionType);
            }
        }
    };
    
    /**
     * Runs after a successful connect; the update process replaces the connect process in
     * accessoryProcess, so aborts now go to the update.
     */
    private void updateAccessory() {
        accessoryProcess = accessoryModule.updateAccessory(accessory, new AccessoryUpdateListener() {
            public void handleStatusChanged(AccessoryProcessDetails details) {
                switch (details.getStateDetails()) {
                    case CHECKING_FOR_UPDATE:
                        processReporter.updateStateForType(TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY, TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE, transactionType);
                        break;
                    case UPDATING_ACCESSORY:
                        processReporter.updateStateForType(TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY, TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_UPDATING, transactionType);
                        break;
                    default:
                        break;
                }
            }

            public void handleCompleted(AccessoryProcessDetails details) {
                switch (details.getStateDetails()) {
                    case COMPLETED:
                        // The scan prompt runs on a background task instead of inside this
                        // callback.
                        Task.callInBackground(createScanCallable(currency, amount));
                        break;
                    case FAILED:
                        // Falls back to a generic accessory error when the update failed without
                        // one, so the reporter always gets a non-null error.
                        MposError error = details.getError() != null ? details.getError() : new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory update failed");
                        processReporter.updateWithErrorForWorkflow(error, false, transactionType, transactionParameters != null ? transactionParameters.getWorkflow() : DefaultTransaction.getWorkflowOrNull(transaction));
                        cleanup();
                        break;
                    case ABORTED:
                        // The workflow comes from the parameters if present, otherwise from the
                        // transaction, the same rule as in start().
                        processReporter.updateStateForTypeAndWorkflow(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED, transactionType, transactionParameters != null ? transactionParameters.getWorkflow() : DefaultTransaction.getWorkflowOrNull(transaction));
                        cleanup();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
                handleCompleted((AccessoryProcessDetails) details);
            }

            @Override
            public void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
                handleStatusChanged((AccessoryProcessDetails) details);
            }
        });
    }

    /**
     * The listener must be added before the abort call so that an abort result cannot arrive
     * before it is registered; the transaction's session identifier selects the transaction at the
     * provider.
     */
    private void abortTransactionRequest() {
        provider.addTransactionVoidingListener(abortListener);
        provider.abortTransaction(transaction.getSessionIdentifier(), AbortReason.MERCHANT_ABORTED);
    }
    
    private void startProcess() {
        // Registration is announced on the event dispatcher, not on the scanner callback's thread.
        eventDispatcher.fire(this::notifyRegistered);
        processReporter.updateStateDetailsForType(TransactionProcessDetailsStateDetails.PROCESSING, transactionType);
        showProcessingScreen();
    }

    /**
     * Execution starts only after this prompt, through executeAfterPrompt or executeAfterError.
     */
    private void showProcessingScreen() {
        displayPresenter.showAmountPrompt(
                (PaymentAccessory) accessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::executeAfterPrompt, this::executeAfterError),
                LocalizationPrompt.PROCESSING_TRANSACTION,
                transaction == null ? null : transaction.getAmount(),
                transaction == null ? null : transaction.getCurrency()
        );
    }
    
    /**
     * The delay lets the aborting prompt stay on screen before the final status screen replaces
     * it.
     */
    private void scheduleCompletion() {
        Task.delay(delayConfig.getBarcodeDeviceDelay()).continueWith(this::showCompletionScreen);
    }
    
    /**
     * Only listeners of the registering subtype are told that the transaction now exists.
     */
    private void notifyRegistered() {
        if (this.processListener instanceof RegisteringTransactionProcessListener) {
            ((RegisteringTransactionProcessListener) this.processListener).onRegistered(this, transaction);
        }
    }
    
    /**
     * Package-private; waits for the configured disconnect delay so the last screen stays visible,
     * then disconnects, and cleanup follows in the disconnect callback.
     */
    void scheduleDisconnect(final PaymentAccessory acc) {
        Task.delay(delayConfig.getDeviceDisconnectDelay())
                .continueWith(task -> disconnectAccessory(acc, task));
    }
    
    /**
     * True if any of three stages is active: an abortable accessory process, a PENDING
     * transaction, or a running scan; for example, after a scan with the transaction still
     * PENDING, only the second check holds.
     */
    @Override
    public boolean canBeAborted() {
        boolean canBe = false;
        if(this.accessoryProcess != null && this.accessoryProcess.canBeAborted()) {
            canBe = true;
        }
        if(this.transaction != null && this.transaction.getStatus() == TransactionStatus.PENDING) {
            canBe = true;
        }
        if(scanning) {
            canBe = true;
        }

        return canBe;
    }
    
    @Override
    public Accessory getAccessory() {
        return accessory;
    }
    
    @Override
    public TransactionProcessDetails getDetails() {
        return processReporter.getDetails();
    }
    
    @Override
    public Transaction getTransaction() {
        return this.transaction;
    }
    
    @Override
    public void removeTransactionProcessListener() {
        // A null listener keeps the reporter working while nothing is notified.
        this.processReporter.setListener((TransactionProcessListener) null);
    }
    
    @Override
    public boolean requestAbort() {
        if (abortRequested == false) {
            if (this.accessoryProcess != null && this.accessoryProcess.canBeAborted()) {
                abortRequested = true;
                // Stop the scanner component as well as the running accessory process.
                if (barcodeComponent != null) {
                    barcodeComponent.abort();
                }
                this.accessoryProcess.requestAbort();
                return true;
            }
        }
        if (scanning && abortRequested == false) {
            barcodeComponent.abort();
            return true;
        }
        // Marks the transaction merchant-aborted and aborts it at the provider, so abortListener
        // drives the rest.
        if(this.transaction != null && this.transaction.getStatus() == TransactionStatus.PENDING) {
            TransactionAbortHelper.applyAbortReason(AbortReason.MERCHANT_ABORTED, transaction);
            abortTransactionRequest();
            return true;
        }
        return false;
    }
    
    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        this.processReporter.setListener(listener);
    }
    
    @Override
    public void start() {
        registerListeners();
        accessoryProcess = accessoryModule.connectToAccessory(accessoryParameters, new AccessoryConnectListener() {
            public void handleConnectStatus(AccessoryProcess process2, AccessoryProcessDetails details) {
                if (AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY.equals(details.getStateDetails())) {
                    // The process from this status replaces the one returned by
                    // connectToAccessory, so an abort during connecting targets it.
                    accessoryProcess = process2;
                    processReporter.updateStateForTypeAndWorkflow(TransactionProcessDetailsState.CONNECTING_TO_ACCESSORY, TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY, transactionType, transactionParameters != null ? transactionParameters.getWorkflow() : DefaultTransaction.getWorkflowOrNull(transaction));
                } else if (AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_RETRYING.equals(details.getStateDetails())) {
                    // A retry is reported as waiting for the reader, with the retry information as
                    // the argument.
                    processReporter.updateStateDetailsWithArguments(TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_READER, details.getInformation());
                }
            }

            public void handleConnectCompleted(Accessory accessory, AccessoryProcessDetails details) {
                // Stored before the state is checked, so every later path, including cleanup on
                // failure, sees the accessory the connect reported.
                BarcodeScannerProcess.this.accessory = accessory;
                if (AccessoryProcessDetailsState.COMPLETED.equals(details.getState())) {
                    updateAccessory();
                } else if (AccessoryProcessDetailsState.ABORTED.equals(details.getState())) {
                    processReporter.updateStateForTypeAndWorkflow(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED, transactionType, transactionParameters != null ? transactionParameters.getWorkflow() : DefaultTransaction.getWorkflowOrNull(transaction));
                    cleanup();
                } else if (AccessoryProcessDetailsState.FAILED.equals(details.getState())) {
                    processReporter.updateWithErrorForWorkflow(details.getError(), false, transactionType, transactionParameters != null ? transactionParameters.getWorkflow() : DefaultTransaction.getWorkflowOrNull(transaction));
                    cleanup();
                }
            }

            @Override
            public void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
                handleConnectCompleted((Accessory) accessory, (AccessoryProcessDetails) details);
            }

            @Override
            public void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails details) {
                handleConnectStatus((AccessoryProcess) process, (AccessoryProcessDetails) details);
            }
        });
    }
    
}
