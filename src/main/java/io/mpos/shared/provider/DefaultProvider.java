/*
 * Drives card transactions, accessory connect, update, provisioning and disconnect, and online or
 * offline transaction queries on top of AbstractProvider. Most public entry points move their work
 * onto backgroundWorkExecutor with bolts Task.call. They then hand it to an online or offline
 * processor and report the outcome through mInternalEventQueue, closing a Profiler measurement in
 * the listener and again in the task continuation if the task itself fails. A ResourceHandler
 * records connected accessories, attached workflows and running transactions, and its checks gate
 * transaction and accessory operations. A card transaction runs startTransaction,
 * startTransaction_queued, an offline availability check for offline mode, an update check, a card
 * workflow, and finally returnTransactionSuccess or returnTransactionFailure, which unlink the
 * transaction and release the accessory.
 */
package io.mpos.shared.provider;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.core.common.obfuscated.AccessoryInfoWorkflow;
import io.mpos.core.common.obfuscated.AccessoryOperations;
import io.mpos.core.common.obfuscated.AccessoryProcessFactory;
import io.mpos.core.common.obfuscated.AccessoryUpdateCheckWorkflow;
import io.mpos.core.common.obfuscated.AccessoryUpdateWorkflow;
import io.mpos.core.common.obfuscated.AccountParametersWorkflow;
import io.mpos.core.common.obfuscated.Abortable2;
import io.mpos.core.common.obfuscated.AbstractAccessoryWorkflow;
import io.mpos.core.common.obfuscated.AuthenticationProcess;
import io.mpos.core.common.obfuscated.DefaultReceiptProvider;
import io.mpos.core.common.obfuscated.MetricsBatchSubmitter;
import io.mpos.core.common.obfuscated.NoOpTransactionListener;
import io.mpos.core.common.obfuscated.OfflineConfigurationChecker;
import io.mpos.core.common.obfuscated.OfflineConfigurationDetails;
import io.mpos.core.common.obfuscated.OfflineConfigurationLoader;
import io.mpos.core.common.obfuscated.PaymentWorkflow;
import io.mpos.core.common.obfuscated.ReceiptLocalizationLoader;
import io.mpos.core.common.obfuscated.ReceiptParameters;
import io.mpos.core.common.obfuscated.ResultCallback2;
import io.mpos.core.common.obfuscated.ServiceWrapper;
import io.mpos.core.common.obfuscated.StringResultListener;
import io.mpos.core.common.obfuscated.TransactionAbortHelper;
import io.mpos.core.common.obfuscated.TransactionBatchSubmitter;
import io.mpos.core.common.obfuscated.TransactionCallback;
import io.mpos.core.common.obfuscated.TransactionOperationListener;
import io.mpos.core.common.obfuscated.TransactionHistoryOperations;
import io.mpos.core.common.obfuscated.TransactionListener2;
import io.mpos.core.common.obfuscated.TransactionOutcomeListener;
import io.mpos.core.common.obfuscated.TransactionStarter;
import io.mpos.core.common.obfuscated.WhitelistListener;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.logger.Log;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.mock.MockState;
import io.mpos.paymentdetails.PaymentDetailsFactory;
import io.mpos.platform.PlatformToolkit;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryBatteryStateChangedBusEvent;
import io.mpos.shared.events.providercomponent.TransactionStateChangedBusEvent;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.HardResetter;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.metrics.MetricsSenderBoundary;
import io.mpos.shared.paymentdetails.DefaultPaymentDetailsFactory;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.processors.payworks.VoidQueue;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.configuration.OnlineConfiguration;
import io.mpos.shared.provider.di.Initial;
import io.mpos.shared.provider.di.ProviderScope;
import io.mpos.shared.provider.di.component.TransactionComponent;
import io.mpos.shared.provider.listener.SubmitTransactionsBatchListener;
import io.mpos.shared.provider.listener.SynchronizeConfigurationListener;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.actionresponse.DefaultTransactionActionResponseDataFactory;
import io.mpos.shared.transactions.actionsupport.DefaultTransactionActionSupportFactory;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactionprovider.offline.OfflineModuleStatus;
import io.mpos.transactions.AbortReason;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionresponse.TransactionActionResponseFactory;
import io.mpos.transactions.actionsupport.TransactionActionSupport;
import io.mpos.transactions.actionsupport.TransactionActionSupportFactory;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

import javax.inject.Inject;

@ProviderScope
public class DefaultProvider extends AbstractProvider {

    /**
     * Milliseconds that abortTransaction(Transaction, AbortReason) waits through Task.delay before
     * abortTransactionWithReason runs. The abort is therefore judged on the continuation after the
     * delay, not on the caller's thread at the moment of the call.
     */
    private static final int ABORT_DELAY = 100;
    /**
     * Static and shared by every provider instance. getProviderLocalConfiguration hands out copies
     * of it, and setProviderLocalConfiguration replaces it only when debugBuild is true.
     */
    private static ProviderLocalConfiguration providerLocalConfiguration = new ProviderLocalConfiguration();
    /**
     * Static but overwritten from the toolkit in every constructor call, so the most recently
     * constructed provider decides whether setProviderLocalConfiguration has any effect.
     */
    private static boolean debugBuild = false;
    private final String TAG = "DefaultProvider";
    /**
     * Accessories whose connect call is in flight. connectToAccessory adds an entry inside its
     * background task, and every connect outcome removes it again, as does a failed
     * cancelConnectToAccessory. hardReset cancels whatever is still listed. Iterating the set
     * needs a lock on the set itself, as hardReset takes, because the synchronized wrapper only
     * guards single calls.
     */
    final Set<Accessory> mConnectingToAccessories = Collections.synchronizedSet(new HashSet<>());
    private final MockConfiguration mockConfiguration;
    private final MockDelay mockDelay;
    private final MockState mockState;
    private final DelayConfig delayConfig;
    private final TransactionComponent.Builder transactionComponentBuilder;
    private final AccessoryProcessFactory workflowFactory;
    private final MetricsSenderBoundary metricsSenderBoundary;
    private final VoidQueue voidQueue;
    private final MposDatabaseProvider databaseManager;
    final Profiler mProfiler;
    private final ServiceWrapper httpServiceWrapper;
    private final Executor backgroundWorkExecutor;
    /**
     * Replaced by setProviderOptions; the processors rebuilt there read the new options, while
     * processor objects created earlier keep whatever they were given.
     */
    private ProviderOptions mProviderOptions;
    private PaymentDetailsFactory mPaymentDetailsFactory;
    private TransactionActionResponseFactory mTransactionActionResponseDataFactory;
    private TransactionActionSupportFactory mTransactionActionSupportFactory;
    /**
     * Not final because hardReset swaps in a fresh ResourceHandler; an instance fetched earlier
     * through getResourceHandler no longer reflects this provider after a reset.
     */
    ResourceHandler mResourceHandler;
    /**
     * Rebuilt by setProviderOptions; the offline processors and the batch submitters take their
     * storage from whichever manager is current when they are created.
     */
    protected LegacyOfflineStorageManager mStorageManager;
    private final FeatureToggleManager featureToggleManager;

    /**
     * The steps that follow run in a fixed order. Configurations, receipt localization, receipt
     * factory and receiptParameters must exist before the storage manager and processors, because
     * createTransactionProcessors and createQueryProcessors pass those fields on. The
     * featureToggleManager field must be set before createTransactionProcessors reads it.
     */
    @Inject
    public DefaultProvider(
            MockConfiguration mockConfiguration,
            MockDelay mockDelay, MockState mockState,
            DelayConfig delayConfig,
            PlatformToolkit toolkit,
            @Initial ProviderOptions providerOptions,
            Profiler profiler,
            Executor backgroundWorkExecutor,
            ServiceWrapper httpServiceWrapper,
            FeatureToggleManager featureToggleManager,
            TransactionComponent.Builder transactionComponentBuilder,
            AccessoryProcessFactory workflowFactory,
            MetricsSenderBoundary metricsSenderBoundary,
            VoidQueue voidQueue,
            MposDatabaseProvider databaseManager
    ) {
        super(toolkit);

        this.mockConfiguration = mockConfiguration;
        this.mockDelay = mockDelay;
        this.mockState = mockState;
        this.delayConfig = delayConfig;
        this.transactionComponentBuilder = transactionComponentBuilder;
        this.workflowFactory = workflowFactory;
        this.metricsSenderBoundary = metricsSenderBoundary;
        this.voidQueue = voidQueue;
        this.databaseManager = databaseManager;

        Log.i(TAG, "Created Provider using: " + providerOptions.getProviderMode());

        // Overwrites the static flag for all instances, so setProviderLocalConfiguration follows
        // the debug state of the toolkit given to the last constructed provider.
        debugBuild = toolkit.isDebugBuild();

        mProfiler = profiler;
        this.httpServiceWrapper = httpServiceWrapper;
        this.backgroundWorkExecutor = backgroundWorkExecutor;
        mProviderOptions = providerOptions;
        // Mirrors the options into the superclass fields mSupportedActions and mProviderMode;
        // setProviderOptions repeats the same two assignments when options change.
        mSupportedActions = providerOptions.getSupportedActions();
        mProviderMode = providerOptions.getProviderMode();

        mPaymentDetailsFactory = new DefaultPaymentDetailsFactory();
        mTransactionActionResponseDataFactory = new DefaultTransactionActionResponseDataFactory();
        mTransactionActionSupportFactory = new DefaultTransactionActionSupportFactory();
        mResourceHandler = new ResourceHandler();
        mOnlineConfiguration = new OnlineConfiguration();
        mOfflineConfiguration = new OfflineConfiguration();

        // Receipt texts are loaded once for the superclass locale sLocale. The receipt factory
        // gets those texts plus the offline configuration, and receiptParameters starts with this
        // provider's current locale.
        ReceiptLocalizationLoader loader = new ReceiptLocalizationLoader(AssetsHandler.getInstance());
        receiptLocalization = loader.getLocalization(sLocale);
        mReceiptFactory = new DefaultReceiptProvider(sLocale, receiptLocalization, mOfflineConfiguration);
        receiptParameters = new ReceiptParameters(this.getLocale(), null);

        // The storage manager depends on the toolkit's device information, which is only available
        // after super(toolkit) has run; the offline processors built below read this manager.
        mStorageManager = ProviderHelper.createStorageManager(mockConfiguration, providerOptions, mPlatformToolkit.getDeviceInformation(), this, featureToggleManager, databaseManager);
        // Must stay before createTransactionProcessors, which passes this field, not the
        // constructor parameter, to the online transaction processor.
        this.featureToggleManager = featureToggleManager;

        // Accessory processors come first; the transaction and query processors then receive the
        // configurations, whitelist cache, receiptParameters, mReceiptFactory and mStorageManager
        // set up above.
        createAccessoryProcessors();
        createTransactionProcessors();
        createQueryProcessors();

        // Ties the profiler to this provider and marks it as PROVIDER-triggered. The
        // persistFromTriggerSource and resetFromTriggerSource calls throughout this class all name
        // that same source.
        this.mProfiler.setProvider(this);
        this.mProfiler.setTriggerSource(Profiler.TriggerSource.PROVIDER);

        // Pulls feature toggles for the merchant and mode at construction; startTransaction and
        // setProviderOptions call sync again later.
        featureToggleManager.sync(providerOptions.getMerchantIdentifier(), providerOptions.getProviderMode());
    }

    /**
     * Aborts a transaction that was initialized but never handed to a workflow by voiding it
     * through the processor for its mode. The outcome is reported as abort success or failure, not
     * as a transaction result. The TRANSACTION_PROCESSING_ABORT measurement opened here is closed
     * in whichever callback fires.
     */
    private void abortInitializedTransaction(Transaction transaction) {
        mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "starting merchant abort transaction");
        getTransactionProcessor(transaction).voidTransaction(transaction, getLocale(), new TransactionListener2() {
            @Override
            public void failure(Transaction transaction, MposError error) {
                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ABORT, error.toString());
                returnTransactionAbortFailure(transaction, error);
            }

            @Override
            public void success(Transaction transaction) {
                mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "merchant abort completed");
                returnTransactionAbortSuccess(transaction);
            }
        });
    }

    /**
     * Chooses one of three abort paths. A transaction that is INITIALIZED, has no abort workflow
     * and is not marked ongoing gets the reason applied and is voided. If no transaction at all is
     * ongoing, the call fails the given transaction outright through returnTransactionFailure.
     * Otherwise the transaction is running, and only MERCHANT_ABORTED is accepted; any other
     * reason yields an abort failure with PARAMETER_INVALID and leaves the transaction untouched.
     */
    private void abortTransactionWithReason(final Transaction transaction1, final AbortReason reason) {

        if (isTransactionNotOngoingButInitialized(transaction1)) {
            TransactionAbortHelper.applyAbortReason(reason, (DefaultTransaction) transaction1);
            abortInitializedTransaction(transaction1);
            return;
        }

        // Asks whether any transaction is ongoing, not whether this particular one is.
        if (!mResourceHandler.isAnyTransactionOngoing()) {
            DefaultMposError error = new DefaultMposError(new RuntimeException("there is no active transaction going on"));
            returnTransactionFailure(transaction1, error);
            return;
        }

        if (reason != AbortReason.MERCHANT_ABORTED) {
            returnTransactionAbortFailure(transaction1, new DefaultMposError(ErrorType.PARAMETER_INVALID, "transaction already started, only AbortReason.MERCHANT_ABORTED allowed at this point"));
            return;
        }

        // Runs the workflow abort on the background executor. If the transaction has no abort
        // workflow, the transaction is failed as a whole, which clears it and releases its
        // accessory, instead of reporting an abort failure. Exceptions thrown in the task, such as
        // a cast failure for a transaction that is not a DefaultTransaction, fault the task, and
        // the continuation turns them into a transaction failure.
        Task.call(() -> {
            final DefaultTransaction transaction = (DefaultTransaction) transaction1;
            Abortable2 abort = transaction.getWorkflowAbort();
            if (abort != null) {
                String description = "starting abort: " + transaction.getWorkflowAbort();
                mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "starting merchant abort transaction");
                abort.abort(new AbortListener2() {
                    @Override
                    public void failure(MposError error) {
                        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ABORT, error.toString());
                        returnTransactionAbortFailure(transaction1, error);
                    }

                    @Override
                    public void success() {
                        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "merchant abort completed");
                        returnTransactionAbortSuccess(transaction1);
                    }
                });
                return null;
            } else {
                DefaultMposError error = new DefaultMposError(ErrorType.TRANSACTION_INVALID, "transaction has no abort workflow");
                returnTransactionFailure(transaction1, error);
                return null;
            }

        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());
                returnTransactionFailure(transaction1, error);
            }

            return null;
        });
    }

    /**
     * Runs the accessory's login workflow before an update. The workflow stays attached to the
     * accessory while it runs and is detached before updateAccessoryAfterAuthentication attaches
     * the update workflow. On failure it closes the ACCESSORY_UPDATE measurement that
     * internalUpdateAccessory opened and reports an update failure.
     */
    private void authenticateBeforeUpdate(AccessoryOperations accessoryProcessor, Accessory accessory) {
        AuthenticationProcess loginProcess = workflowFactory.createAuthentication(accessoryProcessor, (AbstractPaymentAccessory) accessory);
        mResourceHandler.attachWorkflow(loginProcess, accessory);
        loginProcess.authenticate(
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (workflow, ignore) -> {
                            mResourceHandler.detachWorkflow(workflow, accessory);
                            this.updateAccessoryAfterAuthentication(accessoryProcessor, accessory);
                        },
                        (workflow, error) -> {
                            mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE, error.toString());
                            mResourceHandler.detachWorkflow(workflow, accessory);
                            mInternalEventQueue.onAccessoryUpdateFailure(accessory, error);
                        }));
    }

    /**
     * Checks offline availability against the in-memory offline configuration and the
     * configuration storage. The offline entry points call their offline processors only from
     * onSuccess and forward onFailure errors as the failure event of the operation they wrap.
     */
    private void checkOfflineProcessingEnabled(final ResultCallback2<Configuration> listener) {
        OfflineConfigurationChecker checker = new OfflineConfigurationChecker(mOfflineConfiguration, mStorageManager.getConfigurationStorage());
        checker.checkAvailability(listener);

    }

    /**
     * Unlinks a finished transaction from its workflows, accessory and provider and releases it in
     * the resource handler. canBeAborted is read before the links are nulled because the flag may
     * depend on them. A TransactionStateChangedBusEvent is posted only when that flag actually
     * changed, so listeners see no duplicate state events.
     */
    final void clearTransaction(DefaultTransaction transaction) {
        boolean canBeAborted = transaction.canBeAborted();

        // Read before setAccessory(null) so the accessory can still be passed to the matching
        // detachTransaction overload below.
        AbstractPaymentAccessory accessory = transaction.getAccessory();

        transaction.setWorkflowInteraction(null);
        transaction.setWorkflowAbort(null);
        transaction.setAccessory(null);
        transaction.setProvider(null);

        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);

        // Transactions begun through executeTransaction are attached without an accessory and may
        // have none, because getConnectedAccessory can return null; those take the single-argument
        // detach.
        if (accessory == null) {
            mResourceHandler.detachTransaction(transaction);
        } else {
            mResourceHandler.detachTransaction(transaction, accessory);
        }

        if (canBeAborted != transaction.canBeAborted()) {
            BusProvider.getInstance().post(new TransactionStateChangedBusEvent(transaction, transaction.getState(), transaction.canBeAborted()));
        }
    }

    /**
     * Continuation of the incremental authorization task. It reports only when the background task
     * itself was cancelled or threw; normal outcomes are reported by the listener from
     * createTransactionProcessorIncrementalAuthorizationListener.
     */
    private Object continueWithIncrementalAuthorizationTransactionTask(final TransactionParameters transactionParameters, Task<Object> task) {

        if (task.isCancelled() || task.isFaulted()) {
            DefaultMposError error = new DefaultMposError(task.getError());

            mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION, error.toString());
            mInternalEventQueue.onIncrementalAuthorizationTransactionFailure(transactionParameters, error, null);
            mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
        }

        return null;
    }

    /**
     * The online accessory processor uses the whitelist cache, service config and HTTP wrapper;
     * the offline one only the offline configuration. Both are rebuilt by setProviderOptions.
     */
    private void createAccessoryProcessors() {
        mAccessoryProcessor = ProviderHelper.createAccessoryProcessor(mockConfiguration, mockDelay, mOnlineConfiguration, mWhitelistCache, mPlatformToolkit.getDeviceInformation(), mServiceConfig, this, mProviderOptions, httpServiceWrapper);
        mOfflineAccessoryProcessor = ProviderHelper.createOfflineAccessoryProcessor(mockConfiguration, mockDelay, mOfflineConfiguration, this, mProviderOptions);
    }

    /**
     * The online query processor goes through the HTTP wrapper and receiptParameters. The offline
     * one reads mStorageManager and mReceiptFactory, so both of those must already exist when this
     * runs.
     */
    private void createQueryProcessors() {
        mTransactionQueryProcessor = ProviderHelper.createTransactionQueryProcessor(mockConfiguration, mockDelay, mockState, mPlatformToolkit.getDeviceInformation(), mServiceConfig, this, mProviderOptions, httpServiceWrapper, receiptParameters, mProfiler);
        mOfflineTransactionQueryProcessor = ProviderHelper.createOfflineTransactionQueryProcessor(mockConfiguration, mockDelay, mockState, this, mStorageManager, mReceiptFactory, mProviderOptions);
    }

    /**
     * Listener for incremental authorization. Each outcome closes the
     * TRANSACTION_INCREMENTAL_AUTHORIZATION measurement, forwards the result with the original
     * parameters, and then persists the profiler data.
     */
    private TransactionCallback createTransactionProcessorIncrementalAuthorizationListener(final TransactionParameters transactionParameters) {
        return new TransactionCallback() {

            @Override
            public void failure(MposError error) {
                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION, error.toString());
                mInternalEventQueue.onIncrementalAuthorizationTransactionFailure(transactionParameters, error, null);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }

            @Override
            public void success(Transaction transaction) {
                mProfiler.endMeasurement(Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION, "Incremental authorization, transaction identifier '" + transaction.getIdentifier() + "'");
                mInternalEventQueue.onIncrementalAuthorizationTransactionApproved(transactionParameters, transaction);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }
        };
    }

    /**
     * The online processor receives the void queue, metrics sender, feature toggles and database
     * provider. The offline processor receives the storage manager and receipt factory. Both are
     * recreated by setProviderOptions, and objects already holding the previous processors keep
     * using them.
     */
    private void createTransactionProcessors() {
        mTransactionProcessor = ProviderHelper.createTransactionProcessor(
                mockConfiguration,
                mockDelay,
                mockState,
                delayConfig,
                mOnlineConfiguration,
                mWhitelistCache,
                mPlatformToolkit.getDeviceInformation(),
                mServiceConfig,
                this,
                mProviderOptions,
                httpServiceWrapper,
                receiptParameters,
                mProfiler,
                metricsSenderBoundary,
                voidQueue,
                featureToggleManager,
                databaseManager
        );
        mOfflineTransactionProcessor = ProviderHelper.createOfflineTransactionProcessor(
                mockConfiguration,
                mockDelay,
                mockState,
                delayConfig,
                mOfflineConfiguration,
                this,
                mStorageManager,
                mReceiptFactory,
                mProviderOptions,
                mProfiler
        );
    }

    /**
     * Re-arms the idle screen timeout on a still-connected accessory. The return paths call this
     * before clearTransaction, which nulls the transaction's accessory. A null or disconnected
     * accessory is only logged.
     */
    private void displayIdleScreen(PaymentAccessory accessory) {
        if (accessory == null || !AccessoryConnectionState.CONNECTED.equals(accessory.getConnectionState())) {
            Log.w(TAG, "Trying to show an idle screen on a disconnected accessory. Ignored.");
            return;
        }
        accessory.getDisplayModule().displayIdleScreenAfterTimeout();
    }

    /**
     * Maps the transaction mode to an accessory processor. Every mode other than OFFLINE,
     * including ONLINE, uses the online processor. A null mode throws NullPointerException from
     * the switch.
     */
    private AccessoryOperations getAccessoryProcessor(Transaction transaction) {
        switch (transaction.getMode()) {
            case ONLINE:
                return mAccessoryProcessor;
            case OFFLINE:
                return mOfflineAccessoryProcessor;
            default:
                return mAccessoryProcessor;
        }
    }

    /**
     * Picks the connected accessory among the known accessories, as judged by the resource
     * handler. With none it returns null; with several it logs a warning and returns the last one
     * met in iteration order, so which one is returned is not fixed.
     */
    private Accessory getConnectedAccessory() {
        Set<Accessory> connectedAccessories = new HashSet<>();
        Accessory connectedAccessory = null;
        for (Accessory accessory : getAccessories()) {
            if (mResourceHandler.isConnected(accessory)) {
                connectedAccessories.add(accessory);
                connectedAccessory = accessory;
            }
        }
        if (connectedAccessories.size() != 1) {
            Log.w(TAG, String.format("Found %d connected accessories, expected 1. Log extraction might not work properly", connectedAccessories.size()));
        }
        return connectedAccessory;
    }

    /**
     * Yields an empty string when no accessory is connected or it has no details. The lookups pass
     * this value as the accessory serial number.
     */
    private String getConnectedAccessorySerialNumber() {
        Accessory connectedAccessory = getConnectedAccessory();
        if (connectedAccessory != null && connectedAccessory.getAccessoryDetails() != null) {
            return connectedAccessory.getAccessoryDetails().getSerialNumber();
        } else {
            return "";
        }
    }

    /**
     * Returns a copy, so callers cannot change the shared static configuration; only
     * setProviderLocalConfiguration can replace it.
     */
    public static ProviderLocalConfiguration getProviderLocalConfiguration() {
        return new ProviderLocalConfiguration(providerLocalConfiguration);
    }

    /**
     * Runs an update check on an accessory outside a transaction. A busy accessory is reported
     * through the event queue. A non-payment accessory throws to the caller; because the busy test
     * comes first, a busy non-payment accessory gets the event instead. The idle-screen timeout is
     * cancelled, and the check workflow stays attached until one of its check callbacks detaches
     * it.
     */
    private void internalCheckUpdateRequirementForAccessory(AccessoryOperations accessoryProcessor, final Configuration configuration, final Accessory accessory) {
        if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            mInternalEventQueue.onAccessoryUpdateFailure(accessory, new DefaultMposError(ErrorType.ACCESSORY_BUSY));
            return;
        }
        if (!(accessory instanceof PaymentAccessory)) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Only possible to check update requirement of a payment accessory."));
        }

        ((AbstractPaymentAccessory) accessory).getDisplayModule().cancelDisplayIdleScreenAfterTimeout();

        final AccessoryUpdateCheckWorkflow workflow;
        // An online configuration gets the workflow built with the accessory processor; any other
        // configuration gets one built from the accessory alone.
        // startTransaction_checkUpdateRequirementsAndWhitelist makes the same choice.
        if (configuration instanceof OnlineConfiguration) {
            workflow = workflowFactory.createAbort(accessoryProcessor, (AbstractPaymentAccessory) accessory);
        } else {
            workflow = workflowFactory.createStart((AbstractPaymentAccessory) accessory);
        }
        mResourceHandler.attachWorkflow(workflow, accessory);
        // Opened only after both guards, so neither the busy path nor the exception path leaves
        // this measurement open.
        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_UPDATE_CHECK, "starting update check for accessory");

        workflow.startUpdateCheck(new AccessoryUpdateListener() {

            @Override
            public void onAccessoryCheckUpdateFailure(Accessory accessory1, MposError error) {
                mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE_CHECK, error.toString());
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                mResourceHandler.detachWorkflow(workflow, accessory1);
                mInternalEventQueue.onAccessoryCheckUpdateFailure(accessory1, error);
            }

            @Override
            public void onAccessoryCheckUpdateSuccess(Accessory accessory1, AccessoryUpdateRequirement accessoryUpdateRequirement) {
                mProfiler.endMeasurement(Profiler.Category.ACCESSORY_UPDATE_CHECK, "completed check for accessory with status '" + accessoryUpdateRequirement.getUpdateRequirementStatus() + "', components '" + accessoryUpdateRequirement.getUpdateRequirementComponents() + "'");
                mResourceHandler.detachWorkflow(workflow, accessory1);
                mInternalEventQueue.onAccessoryCheckUpdateSuccess(accessory1, accessoryUpdateRequirement);
            }

            /* not needed */
            @Override
            public void onAccessoryUpdateSuccess(Accessory accessory) {}

            @Override
            public void onAccessoryUpdateFailure(Accessory accessory, MposError error) {}
        });
    }

    /**
     * Starts incremental authorization on the background executor. The measurement begins inside
     * the task. Listener outcomes and task faults both end in
     * onIncrementalAuthorizationTransactionFailure or
     * onIncrementalAuthorizationTransactionApproved.
     */
    private void internalIncrementalAuthorizationTransaction(OnlineTransactionProcessor transactionProcessor, TransactionParameters parameters) {
        Task.call(() -> {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION, String.format("starting incremental authorization transaction, referenced transaction identifier '%s'", parameters.getReferencedTransactionIdentifier()));
            transactionProcessor.incrementalAuthorizationTransaction(parameters, getLocale(), createTransactionProcessorIncrementalAuthorizationListener(parameters));

            return null;
        }, backgroundWorkExecutor)
                .continueWith(task -> continueWithIncrementalAuthorizationTransactionTask(parameters, task));
    }

    /**
     * Looks up one transaction through the given query processor, sending the connected
     * accessory's serial number, which is empty when none is connected. Listener failures and
     * faults of the background task both end in the same lookup failure event, with the
     * measurement closed and persisted.
     */
    private void internalLookupTransactionWithTransactionIdentifier(TransactionHistoryOperations transactionProcessor, String identifier) throws MposRuntimeException {
        Task.call(() -> {

            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "staring transaction lookup with transaction identifier '" + identifier + "'");
            transactionProcessor.fetchTransactionForAccessory(identifier, getConnectedAccessorySerialNumber(), new TransactionHistoryListener() {
                @Override
                public void failure(MposError error) {
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                    mInternalEventQueue.onTransactionLookupWithTransactionIdentifierFailure(identifier, error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                @Override
                public void success(Transaction transaction) {
                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "transaction lookup finish, transaction identifier '" + transaction.getIdentifier() + "'");
                    mInternalEventQueue.onTransactionLookupWithTransactionIdentifierSuccess(transaction);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });

            return null;
        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());

                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                mInternalEventQueue.onTransactionLookupWithTransactionIdentifierFailure(identifier, error);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }

            return null;
        });
    }

    /**
     * Fetches the whitelist for a payment accessory. On success the whole whitelist on the online
     * configuration is replaced with the returned set before onAccessoryProvisionSuccess is sent.
     * provisionAccessory always passes the online accessory processor.
     */
    private void internalProvisionAccessory(final AccessoryOperations accessoryProcessor, Accessory accessory) {
        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_PROVISION, "starting accessory provision");
        if (!(accessory instanceof PaymentAccessory)) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Only possible to provision a payment accessory."));
        }
        accessoryProcessor.fetchWhitelist((PaymentAccessory) accessory, new WhitelistListener() {

            @Override
            public void failure(PaymentAccessory accessory, MposError error) {
                mProfiler.endMeasurement(Profiler.Category.ACCESSORY_PROVISION, error.toString());
                mInternalEventQueue.onAccessoryProvisionFailure(accessory, error);
            }

            @Override
            public void success(PaymentAccessory accessory, Set<WhitelistAccessory> whitelist) {
                mProfiler.endMeasurement(Profiler.Category.ACCESSORY_PROVISION, "completed accessory provision with success");
                mOnlineConfiguration.setWhitelistAccessories(whitelist);
                mInternalEventQueue.onAccessoryProvisionSuccess(accessory);
            }
        });
    }

    /**
     * The null check on filterParameters throws on the caller's thread, before any background work
     * starts. offset and limit are passed through unchanged, and the success log records how many
     * items the returned page holds.
     */
    private void internalQueryTransaction(TransactionHistoryOperations transactionProcessor, FilterParameters filterParameters, boolean includeReceipts, int offset, int limit) throws MposRuntimeException {
        ParameterValidator.checkNull(Arrays.asList(filterParameters),
                Arrays.asList("filterParameters"));

        Task.call(() -> {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "staring transaction query");
            transactionProcessor.fetchTransactions(filterParameters, includeReceipts, offset, limit, new TransactionHistoryPageListener() {
                @Override
                public void failure(MposError error) {
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                    mInternalEventQueue.onQueryTransactionsFailure(filterParameters, includeReceipts, offset, limit, error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                @Override
                public void success(Page<Transaction> page) {
                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "transaction query completed, offset: '" + offset + "', limit: '" + limit + "', items '" + page.getItems().size() + "'");
                    mInternalEventQueue.onQueryTransactionsSuccess(filterParameters, includeReceipts, offset, limit, page);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });

            return null;
        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());

                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                mInternalEventQueue.onQueryTransactionsFailure(filterParameters, includeReceipts, offset, limit, error);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }

            return null;
        });
    }

    /**
     * Refunds through whichever processor is given: the online one from refundTransaction, or the
     * offline one from refundTransactionOffline after the availability check. The outcome is
     * reported with the original parameters.
     */
    private void internalRefundTransaction(TransactionProcessor transactionProcessor, TransactionParameters parameters) throws MposRuntimeException {
        Task.call(() -> {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_REFUND, "starting transaction refund (v2.1 method), referenced transaction identifier '" + parameters.getReferencedTransactionIdentifier() + "'");
            transactionProcessor.refundTransactionV21(parameters, getLocale(), new TransactionOutcomeListener() {
                @Override
                public void failure(MposError error) {
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, error.toString());
                    mInternalEventQueue.onRefundTransactionFailure(parameters, error, null);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                @Override
                public void success(Transaction transaction) {
                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, "transaction refunded, transaction identifier '" + transaction.getIdentifier() + "'");
                    mInternalEventQueue.onRefundTransactionSuccess(parameters, transaction);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });

            return null;
        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());

                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, error.toString());
                mInternalEventQueue.onRefundTransactionFailure(parameters, error, null);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }

            return null;
        });

    }

    /**
     * Registers a transaction together with the connected accessory's details. That lookup happens
     * inside the task, so with no connected accessory the call throws there, and the continuation
     * reports it through onTransactionRegisterFailure.
     */
    private void internalRegisterTransaction(TransactionProcessor transactionProcessor, TransactionParameters parameters) throws MposRuntimeException {
        Task.call(() -> {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_REGISTRATION, "registering transaction");
            transactionProcessor.registerTransaction(
                    parameters,
                    getConnectedAccessory().getAccessoryDetails(),
                    new TransactionHistoryListener() {
                        @Override
                        public void failure(MposError error) {
                            mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REGISTRATION, error.toString());
                            mInternalEventQueue.onTransactionRegisterFailure(error);
                            mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                        }

                        @Override
                        public void success(Transaction transaction) {
                            mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REGISTRATION, "transaction registration completed, transaction identifier '" + transaction.getIdentifier() + "'");
                            mInternalEventQueue.onTransactionRegisterSuccess(transaction);
                            mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                        }
                    });

            return null;
        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());

                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REGISTRATION, error.toString());
                mInternalEventQueue.onTransactionRegisterFailure(error);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }

            return null;
        });
    }

    /**
     * Both arguments must be non-null and non-empty, or ParameterValidator throws.
     * sendCustomerReceiptForTransaction runs this inside a task, so such an exception becomes
     * onCustomerReceiptSendFailure. The locale is checked before the query processor sends the
     * receipt details for the address.
     */
    private void internalSendCustomerReceiptForTransaction(String transactionIdentifier, String emailAddress) {
        ParameterValidator.checkNullOrEmpty(Arrays.asList(transactionIdentifier, emailAddress),
                Arrays.asList("transactionIdentifier", "emailAddress"));

        LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(sLocale);

        mTransactionQueryProcessor.fetchTransactionDetails(
                transactionIdentifier,
                emailAddress,
                new StringResultListener() {
                    @Override
                    public void failure(String transactionIdentifier, MposError error) {
                        mInternalEventQueue.onCustomerReceiptSendFailure(transactionIdentifier, error);
                    }

                    @Override
                    public void success(String transactionIdentifier) {
                        mInternalEventQueue.onCustomerReceiptSendSuccess(transactionIdentifier);
                    }
                });
    }

    /**
     * Opens the ACCESSORY_UPDATE measurement first, so the busy path must close it before
     * reporting. A non-payment accessory throws. Accessories that list AUTHENTICATE_BEFORE_UPDATE
     * log in first; all others go straight to the update. Both routes end in
     * updateAccessoryAfterAuthentication, whose callbacks close the measurement.
     */
    private void internalUpdateAccessory(AccessoryOperations accessoryProcessor, Accessory accessory) {
        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_UPDATE, "starting accessory update");

        if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_BUSY);
            mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE, error.toString());
            mInternalEventQueue.onAccessoryUpdateFailure(accessory, error);
            return;
        }
        if (!(accessory instanceof PaymentAccessory)) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_INVALID, "Only possible to update a payment accessory."));
        }

        ((AbstractPaymentAccessory) accessory).getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        if (((AbstractPaymentAccessory) accessory).getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.AUTHENTICATE_BEFORE_UPDATE)) {
            authenticateBeforeUpdate(accessoryProcessor, accessory);
        } else {
            updateAccessoryAfterAuthentication(accessoryProcessor, accessory);
        }
    }

    /**
     * True only when the status is INITIALIZED, no abort workflow has been set, and the resource
     * handler does not mark the transaction as ongoing. The start paths set an abort workflow
     * through updateTransactionWorkflows, so a started transaction fails this test.
     */
    private boolean isTransactionNotOngoingButInitialized(Transaction transaction1) {
        return transaction1.getStatus() == TransactionStatus.INITIALIZED && ((DefaultTransaction) transaction1).getWorkflowAbort() == null && !mResourceHandler.isOngoing(transaction1);
    }

    /**
     * Reports an abort failure without clearing the transaction, so a refused abort leaves a
     * running transaction intact.
     */
    final void returnTransactionAbortFailure(Transaction transaction, MposError error) {
        mInternalEventQueue.onTransactionAbortFailure(transaction, error);
    }

    /**
     * Book-keeping once an accessory has connected: it becomes the profiled, connected and known
     * accessory of this provider.
     */
    final void accessoryConnected(Accessory accessory) {
        mProfiler.setAccessory(accessory);
        mResourceHandler.addConnectedAccessory(accessory);
        addAccessory(accessory);
    }

    /**
     * Book-keeping once an accessory has disconnected: it is no longer connected or known to this
     * provider, and the listeners are told.
     */
    final void accessoryDisconnected(Accessory accessory) {
        mResourceHandler.removeConnectedAccessory(accessory);
        removeAccessory(accessory);
        mInternalEventQueue.onAccessoryDisconnectSuccess(accessory);
        mProfiler.endMeasurement(Profiler.Category.ACCESSORY_DISCONNECT, "disconnecting from accessory was successful");
    }

    /**
     * Reports abort success only; the transaction's final result still arrives later through the
     * workflow listener and the return methods.
     */
    final void returnTransactionAbortSuccess(Transaction transaction) {
        mInternalEventQueue.onTransactionAbortSuccess(transaction);
    }

    /**
     * Closes a transaction that did not succeed. The idle screen is handled before
     * clearTransaction, since clearTransaction nulls the accessory. The status picks the event:
     * DECLINED goes to onTransactionDeclined, ABORTED to onTransactionAborted, and any other
     * status to onTransactionFailure with the error. Workflow callbacks pass a null error for
     * declines and aborts, so the error matters only in the last branch.
     */
    private void returnTransactionFailure(Transaction transaction, MposError error) {
        DefaultTransaction transactionImpl = (DefaultTransaction) transaction;
        displayIdleScreen(transactionImpl.getAccessory());

        clearTransaction(transactionImpl);

        mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING, mProfiler.createTransactionMessage("transaction processing finished", transaction));
        if (transaction.getStatus() == TransactionStatus.DECLINED) {
            mInternalEventQueue.onTransactionDeclined(transaction);
        } else if (transaction.getStatus() == TransactionStatus.ABORTED) {
            mInternalEventQueue.onTransactionAborted(transaction);
        } else {
            mInternalEventQueue.onTransactionFailure(transaction, error);
        }
        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
    }

    /**
     * Closes an approved transaction in the same order as the failure path: idle screen,
     * clearTransaction, then the profiler. Here the profiler data is persisted before
     * onTransactionApproved is sent.
     */
    private void returnTransactionSuccess(Transaction transaction) {
        final DefaultTransaction transactionImpl = (DefaultTransaction) transaction;
        displayIdleScreen(transactionImpl.getAccessory());

        clearTransaction(transactionImpl);

        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING, mProfiler.createTransactionMessage("transaction processing finished", transaction));
        mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);

        mInternalEventQueue.onTransactionApproved(transaction);
    }

    /**
     * Has no effect unless debugBuild is true; the replacement is shared by all instances.
     */
    public static void setProviderLocalConfiguration(ProviderLocalConfiguration providerLocalConfiguration) {
        if (!debugBuild) {
            return;
        }

        DefaultProvider.providerLocalConfiguration = providerLocalConfiguration;
    }

    /**
     * Runs the update and whitelist check that gates a transaction. The workflow is detached in
     * both check callbacks before the transaction continues, so the accessory is no longer in a
     * workflow. A null requirement fails with SERVER_INVALID_RESPONSE, and
     * UPDATE_AVAILABLE_AND_REQUIRED fails with ACCESSORY_REQUIRES_UPDATE. Every other status, such
     * as an update that is available but not required, goes on to startTransaction_resolveCard.
     */
    private void startTransaction_checkUpdateRequirementsAndWhitelist(final DefaultTransaction transaction, final Configuration configuration) {
        Log.i(TAG, "checking update requirement");

        AccessoryOperations accessoryProcessor = getAccessoryProcessor(transaction);
        final AbstractPaymentAccessory accessory = transaction.getAccessory();

        final AccessoryUpdateCheckWorkflow workflow;
        if (configuration instanceof OnlineConfiguration) {
            workflow = workflowFactory.createAbort(accessoryProcessor, accessory);
        } else {
            workflow = workflowFactory.createStart(accessory);
        }
        mResourceHandler.attachWorkflow(workflow, accessory);

        workflow.startUpdateCheck(new AccessoryUpdateListener() {

            @Override
            public void onAccessoryCheckUpdateFailure(final Accessory accessory, MposError error) {
                Log.w(TAG, "accessor update check failed, either not on whitelist or server not reachable");
                mResourceHandler.detachWorkflow(workflow, accessory);
                returnTransactionFailure(transaction, error);
            }

            @Override
            public void onAccessoryCheckUpdateSuccess(final Accessory accessory, AccessoryUpdateRequirement accessoryUpdateRequirement) {
                mResourceHandler.detachWorkflow(workflow, accessory);

                if (accessoryUpdateRequirement == null) {
                    Log.w(TAG, "accessory update did not produce the desired result: (null) update requirement");
                    returnTransactionFailure(transaction, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE));
                    return;
                }

                if (accessoryUpdateRequirement.getUpdateRequirementStatus() == AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED) {
                    Log.w(TAG, "accessory did not pass update check");
                    returnTransactionFailure(transaction, new DefaultMposError(ErrorType.ACCESSORY_REQUIRES_UPDATE));
                } else {
                    Log.i(TAG, "accessory passed all update checks");
                    startTransaction_resolveCard(transaction, configuration);
                }
            }

            /* Not needed */
            @Override
            public void onAccessoryUpdateSuccess(Accessory accessory) {}

            @Override
            public void onAccessoryUpdateFailure(Accessory accessory, MposError error) {}
        });
    }

    /**
     * Runs on the background executor. It opens the TRANSACTION_PROCESSING measurement first, and
     * returnTransactionFailure closes it. The precondition checks run in order and the first that
     * fails sets the error: a non-payment accessory gets ACCESSORY_ERROR, while an accessory in a
     * workflow, one already used for a transaction, or one the resource handler refuses for this
     * transaction each get ACCESSORY_BUSY.
     */
    private void startTransaction_queued(Transaction transaction1, Accessory accessory1) throws MposRuntimeException {

        Log.i(TAG, "checking transaction preconditions");
        mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING, "starting processing transaction");

        DefaultMposError preconditionError = null;
        if (!(accessory1 instanceof PaymentAccessory)) {
            preconditionError = new DefaultMposError(ErrorType.ACCESSORY_ERROR);
        } else if (mResourceHandler.isAccessoryInWorkflow(accessory1)) {
            preconditionError = new DefaultMposError(ErrorType.ACCESSORY_BUSY);
        } else if (mResourceHandler.isAccessoryUsedForTransaction(accessory1)) {
            preconditionError = new DefaultMposError(ErrorType.ACCESSORY_BUSY);
        } else if (!mResourceHandler.canTransaction(transaction1, accessory1))
            preconditionError = new DefaultMposError(ErrorType.ACCESSORY_BUSY);

        if (preconditionError != null) {
            returnTransactionFailure(transaction1, preconditionError);
            return;
        }

        DefaultTransaction transaction = (DefaultTransaction) transaction1;
        final AbstractPaymentAccessory accessory = (AbstractPaymentAccessory) accessory1;

        // The transaction is attached in the resource handler before it is linked to the accessory
        // and provider; clearTransaction later undoes both. The accessory's global state is reset
        // and its idle-screen timeout cancelled before any workflow touches it.
        mResourceHandler.attachTransaction(transaction1, accessory1);
        transaction.setAccessory(accessory);
        transaction.setProvider(this);

        transaction.getAccessory().resetGlobalStateBeforeTransaction();

        transaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();

        // Offline mode first checks offline availability and then runs the update check with the
        // offline configuration. Online gift-card transactions of type ACTIVATION,
        // BALANCE_INQUIRY, CHARGE or CASHOUT skip the update check and card resolution and go
        // straight to the payment workflow. A gift-card transaction of any other type, like every
        // other online transaction, takes the update check path.
        if (transaction1.getMode() == TransactionMode.OFFLINE) {
            startTransactions_checkOfflineProcessingEnabled(transaction);
        } else {
            TransactionType type = transaction1.getType();
            if (transaction.getWorkflow() == TransactionWorkflowType.GIFT_CARD && (Helper.isInEnum(type, TransactionType.ACTIVATION, TransactionType.BALANCE_INQUIRY, TransactionType.CHARGE, TransactionType.CASHOUT))) {
                startTransaction_withoutResolveCard(transaction, mOnlineConfiguration);
            } else {
                startTransaction_checkUpdateRequirementsAndWhitelist(transaction, mOnlineConfiguration);
            }
        }
    }

    /**
     * Builds a transaction component scoped to this configuration and transaction and uses its
     * starter as both the interaction and the abort handler. The terminal callbacks route into the
     * return methods. An action-required event opens a measurement that continueTransaction
     * closes. The abort callbacks stay empty because abortTransactionWithReason reports abort
     * outcomes itself.
     */
    private void startTransaction_resolveCard(final DefaultTransaction transaction, final Configuration configuration) {
        Log.i(TAG, "resolving card");

        TransactionStarter starter = this.transactionComponentBuilder.configuration(configuration).transaction(transaction).build().defaultTransactionWorkflow();
        updateTransactionWorkflows(transaction, starter, starter);

        starter.start(transaction, new TransactionListener() {
            @Override
            public void onTransactionAborted(Transaction transaction) {
                returnTransactionFailure(transaction, null);
            }

            @Override
            public void onTransactionApproved(Transaction transaction) {
                returnTransactionSuccess(transaction);
            }

            @Override
            public void onTransactionDeclined(Transaction transaction) {
                returnTransactionFailure(transaction, null);
            }

            @Override
            public void onTransactionFailure(Transaction transaction, MposError error) {
                returnTransactionFailure(transaction, error);
            }

            @Override
            public void onTransactionActionRequired(Transaction transaction, TransactionAction action, TransactionActionSupport actionSupport) {
                mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ACTION_REQUIRED, "action required for transaction processing '" + action.name() + "'");
                mInternalEventQueue.onTransactionActionRequired(transaction, action, actionSupport);
            }

            /* irrelevant for this action */
            @Override
            public void onTransactionAbortFailure(Transaction transaction, MposError error) {}

            @Override
            public void onTransactionAbortSuccess(Transaction transaction) {}
        });
    }

    /**
     * Same wiring as startTransaction_resolveCard, but it starts the payment workflow directly;
     * NoOpTransactionListener supplies the callbacks not overridden here.
     */
    private void startTransaction_withoutResolveCard(final DefaultTransaction transaction, final Configuration configuration) {
        Log.i(TAG, "startTransaction_withoutResolveCard");

        PaymentWorkflow workflow = this.transactionComponentBuilder.configuration(configuration).transaction(transaction).build().paymentWorkflow();
        updateTransactionWorkflows(transaction, workflow, workflow);

        workflow.start(new NoOpTransactionListener() {
            @Override
            public void onTransactionAborted(Transaction transaction) {
                returnTransactionFailure(transaction, null);
            }

            @Override
            public void onTransactionApproved(Transaction transaction) {
                returnTransactionSuccess(transaction);
            }

            @Override
            public void onTransactionDeclined(Transaction transaction) {
                returnTransactionFailure(transaction, null);
            }

            @Override
            public void onTransactionFailure(Transaction transaction, MposError error) {
                returnTransactionFailure(transaction, error);
            }


        });
    }

    /**
     * On success the update check runs with the field mOfflineConfiguration, not the configuration
     * passed to the callback. On failure the transaction is failed and released.
     */
    private void startTransactions_checkOfflineProcessingEnabled(final DefaultTransaction transaction) {
        checkOfflineProcessingEnabled(new ResultCallback2<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                startTransaction_checkUpdateRequirementsAndWhitelist(transaction, mOfflineConfiguration);
            }

            @Override
            public void onFailure(MposError error) {
                returnTransactionFailure(transaction, error);
            }
        });
    }

    /**
     * The ongoing flag stops overlapping submissions: a call made while one runs returns at once.
     * The submitter's completion callback clears the flag whatever its error, so the next call can
     * start a new batch.
     */
    private void submitMetricsBatch() {
        if (mResourceHandler.isMetricsSubmissionOngoing()) {
            return;
        }

        mResourceHandler.setMetricsSubmissionOngoing(true);

        MetricsBatchSubmitter submitter = new MetricsBatchSubmitter(
                mTransactionProcessor, mStorageManager.getMetricsStorage(),
                error -> mResourceHandler.setMetricsSubmissionOngoing(false)
        );
        submitter.start();
    }

    /**
     * The check workflow built first is handed to the update workflow and is never attached
     * itself; only the update workflow is attached to the accessory while it runs. Its callbacks
     * close the ACCESSORY_UPDATE measurement opened in internalUpdateAccessory.
     */
    private void updateAccessoryAfterAuthentication(AccessoryOperations accessoryProcessor, Accessory accessory) {
        AccessoryUpdateCheckWorkflow workflowAbort = workflowFactory.createAbort(accessoryProcessor, (AbstractPaymentAccessory) accessory);
        final AccessoryUpdateWorkflow workflow = workflowFactory.createChallenge(accessoryProcessor, (AbstractPaymentAccessory) accessory, workflowAbort);
        mResourceHandler.attachWorkflow(workflow, accessory);
        workflow.startUpdate(new AccessoryUpdateListener() {

            @Override
            public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) {/* not needed */}

            @Override
            public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement accessoryUpdateRequirement) {/* not needed */}

            @Override
            public void onAccessoryUpdateSuccess(Accessory accessory1) {
                mProfiler.endMeasurement(Profiler.Category.ACCESSORY_UPDATE, "accessory updated");
                mResourceHandler.detachWorkflow(workflow, accessory1);
                mInternalEventQueue.onAccessoryUpdateSuccess(accessory1);
            }

            @Override
            public void onAccessoryUpdateFailure(Accessory accessory1, MposError error) {
                mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_UPDATE, error.toString());
                mResourceHandler.detachWorkflow(workflow, accessory1);
                mInternalEventQueue.onAccessoryUpdateFailure(accessory1, error);
            }
        });
    }

    /**
     * Links a transaction and its accessory to the workflows driving it. As in clearTransaction,
     * canBeAborted is sampled before and after, and a state event is posted only when it changed.
     * executeTransaction passes a null interaction, so only its abort handler is set.
     */
    private void updateTransactionWorkflows(DefaultTransaction transaction, WorkflowInteraction interaction, Abortable2 abort) {
        boolean canBeAborted = transaction.canBeAborted();

        transaction.setWorkflowInteraction(interaction);
        transaction.setWorkflowAbort(abort);
        if (transaction.getAccessory() != null) {
            transaction.getAccessory().setWorkflowInteraction(interaction);
        }

        if (canBeAborted != transaction.canBeAborted()) {
            BusProvider.getInstance().post(new TransactionStateChangedBusEvent(transaction, transaction.getState(), transaction.canBeAborted()));
        }
    }

    @Override
    public void abortTransaction(Transaction transaction) throws MposRuntimeException {
        // MERCHANT_ABORTED is also the only reason abortTransactionWithReason accepts once a
        // transaction is running.
        abortTransaction(transaction, AbortReason.MERCHANT_ABORTED);
    }

    @Override
    public void abortTransaction(Transaction transaction1, AbortReason reason) throws MposRuntimeException {
        Task.delay(ABORT_DELAY).continueWith(task -> {

            abortTransactionWithReason(transaction1, reason);

            return null;

        });
    }

    /**
     * Voids by session identifier through the online transaction processor whatever the mode, and
     * reports through the overloads of the abort events that take no transaction.
     */
    @Override
    public void abortTransaction(String sessionIdentifier, AbortReason reason) {

        mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "starting merchant abort transaction using session identifier");
        mTransactionProcessor.voidTransaction(sessionIdentifier, getLocale(), reason, new TransactionListener2() {
            @Override
            public void failure(Transaction transaction, MposError error) {
                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_PROCESSING_ABORT, error.toString());
                mInternalEventQueue.onTransactionAbortFailure(error);
            }

            @Override
            public void success(Transaction transaction) {
                mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ABORT, "merchant abort completed");
                mInternalEventQueue.onTransactionAbortSuccess();
            }
        });
    }

    /**
     * Null and non-AbstractAccessory arguments fail at once, and so does an accessory that is
     * already connected. Otherwise the connect attempt is stopped by disconnecting on the
     * background executor. Only failures are reported here; a failed cancel also drops the
     * accessory from mConnectingToAccessories.
     */
    @Override
    public void cancelConnectToAccessory(final Accessory accessory) {
        if (accessory == null) {
            mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(ErrorType.PARAMETER_INVALID, "Provider#cancelConnectToAccessory required an accessory"));
            return;
        } else if (!(accessory instanceof AbstractAccessory)) {
            mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(ErrorType.PARAMETER_INVALID, "Provider#cancelConnectToAccessory requires an AbstractAccessory instance"));
            return;
        }

        if (mResourceHandler.isAccessoryInWorkflow(accessory) || mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Provider#cancelConnectToAccessory accessory is busy."));
        }

        if (accessory.getConnectionState() == AccessoryConnectionState.CONNECTED) {
            mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Provider#cancelConnectToAccessory accessory is already connected."));
            return;
        }

        Task.call(() -> {

            ((AbstractAccessory) accessory).disconnect(new AccessoryDisconnectListener() {
                @Override
                public void failure(MposError error) {
                    mConnectingToAccessories.remove(accessory);
                    mInternalEventQueue.onAccessoryDisconnectFailure(accessory, error);
                }

                @Override
                public void success() {
                }
            });

            return null;

        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isFaulted() || task.isCancelled()) {
                mConnectingToAccessories.remove(accessory);
                DefaultMposError error = new DefaultMposError(task.getError());
                mInternalEventQueue.onAccessoryCancelConnectFailure(accessory, error);
            }

            return null;
        });
    }

    /**
     * Captures through the online transaction processor only. The measurement and events all carry
     * the referenced transaction identifier from the parameters.
     */
    @Override
    public void captureTransaction(TransactionParameters transactionParameters) throws MposRuntimeException {
        Task.call(() -> {

            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_CAPTURE, "starting transaction capture, referenced transaction identifier '" + transactionParameters.getReferencedTransactionIdentifier() + "'");
            mTransactionProcessor.captureTransaction(transactionParameters, getLocale(), new TransactionCallback() {
                @Override
                public void failure(MposError error) {
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_CAPTURE, error.toString());
                    mInternalEventQueue.onCaptureTransactionFailure(transactionParameters, error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                @Override
                public void success(Transaction transaction) {
                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_CAPTURE, "transaction captured, referenced transaction identifier '" + transactionParameters.getReferencedTransactionIdentifier() + "'");
                    mInternalEventQueue.onCaptureTransactionSuccess(transactionParameters, transaction);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });

            return null;

        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());

                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_CAPTURE, error.toString());
                mInternalEventQueue.onCaptureTransactionFailure(transactionParameters, error);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }

            return null;

        });
    }

    /**
     * Changes the shared receiptParameters object, the same one handed to the online transaction
     * and query processors when they were built.
     */
    public void changeMaxReceiptLineLength(int maxLineLength) {
        receiptParameters.setMaxReceiptLineLength(maxLineLength);
    }

    @Override
    public void checkUpdateRequirementForAccessory(Accessory accessory) throws MposRuntimeException {
        internalCheckUpdateRequirementForAccessory(
                mAccessoryProcessor,
                mOnlineConfiguration,
                accessory
        );
    }

    /**
     * Runs the update check with the offline processor and configuration, but only after offline
     * availability has been confirmed; otherwise the availability error is reported as a check
     * failure.
     */
    @SuppressWarnings("unused")
    public void checkUpdateRequirementForAccessoryOffline(final Accessory accessory) throws MposRuntimeException {

        checkOfflineProcessingEnabled(new ResultCallback2<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                internalCheckUpdateRequirementForAccessory(
                        mOfflineAccessoryProcessor,
                        mOfflineConfiguration,
                        accessory
                );
            }

            @Override
            public void onFailure(MposError error) {
                mInternalEventQueue.onAccessoryCheckUpdateFailure(accessory, error);
            }
        });
    }

    /**
     * Returns the new accessory at once, before the connection completes; the outcome arrives
     * through the event queue. The accessory is linked to this provider and the shared profiler,
     * and the PROVIDER profiler data is reset so the connect starts a fresh record. Every outcome
     * removes the accessory from mConnectingToAccessories, and success registers it through
     * accessoryConnected.
     */
    @Override
    public Accessory connectToAccessory(AccessoryParameters accessoryParameters) throws MposRuntimeException {
        String description = "connectToAccessory(...) with accessoryParameters=" + accessoryParameters;

        final AbstractAccessory accessoryToConnectTo = (AbstractAccessory) mPlatformToolkit.createAccessory(accessoryParameters);

        accessoryToConnectTo.setProvider(this);

        mProfiler.resetFromTriggerSource(Profiler.TriggerSource.PROVIDER);
        accessoryToConnectTo.setProfiler(mProfiler);

        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_CONNECT, "connecting to accessory '" + accessoryParameters.getAccessoryFamily().name() + "'");
        Task.call(() -> {
            mConnectingToAccessories.add(accessoryToConnectTo);
            accessoryToConnectTo.connect(new AccessoryConnectCallback(accessoryToConnectTo) {
                @Override
                public void failure(MposError error) {
                    mProfiler.endMeasurementWithError(Profiler.Category.ACCESSORY_CONNECT, error.toString());
                    mConnectingToAccessories.remove(accessoryToConnectTo);
                    mInternalEventQueue.onAccessoryConnectFailure(error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                @Override
                public void success(Accessory accessory, DeviceInformation deviceInformation) {
                    mProfiler.endMeasurement(Profiler.Category.ACCESSORY_CONNECT, "completed connecting to accessory '" + accessory.getType() + "/" + accessory.getFamily() + "/" + deviceInformation.getSerialNumber() + "'");
                    mConnectingToAccessories.remove(accessoryToConnectTo);
                    ((DefaultProvider) accessory.getProvider()).accessoryConnected(accessory);
                    mInternalEventQueue.onAccessoryConnectSuccess(accessory, deviceInformation);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                @Override
                public void paired(String bluetoothIdentifier) {
                    mInternalEventQueue.onAccessoryPaired(bluetoothIdentifier);
                }

                @Override
                public void pairingRequired(BlePair[] blePairs) {
                    mInternalEventQueue.onPairingRequired(blePairs);
                }

                @Override
                public void selectionRequired(BlePair... pairs) {
                    mInternalEventQueue.onAccessorySelectionRequired(pairs);
                }
            });
            return null;
        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                mConnectingToAccessories.remove(accessoryToConnectTo);
                mInternalEventQueue.onAccessoryConnectFailure(new DefaultMposError(task.getError()));
            }

            return null;

        });

        return accessoryToConnectTo;

    }

    /**
     * Closes the action-required measurement opened in startTransaction_resolveCard, then
     * continues the workflow with the merchant's response on the background executor. When no
     * transaction is ongoing, or the workflow call throws, the transaction is failed and released.
     */
    @Override
    public void continueTransaction(Transaction transaction1, TransactionAction action, TransactionActionResponse actionResponse) throws MposRuntimeException {
        mProfiler.endMeasurement(Profiler.Category.TRANSACTION_PROCESSING_ACTION_REQUIRED, "action required completed");

        if (!mResourceHandler.isAnyTransactionOngoing()) {
            DefaultMposError error = new DefaultMposError(new RuntimeException("there is no active transaction going on"));
            returnTransactionFailure(transaction1, error);
            return;
        }

        Task.call(() -> {

            ((DefaultTransaction) transaction1).getWorkflowInteraction().continueWithAction(action, actionResponse);

            return null;

        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());
                returnTransactionFailure(transaction1, error);
            }

            return null;

        });
    }

    /**
     * The in-memory offline configuration is invalidated only after the stored one is deleted, so
     * on failure both stay as they were.
     */
    public void deleteStoredConfigurations(final ResultCallback2<Void> listener) {
        mStorageManager.getConfigurationStorage().deleteConfiguration(new ResultCallback2<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mOfflineConfiguration.invalidate();
                listener.onSuccess(null);
            }

            @Override
            public void onFailure(MposError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * After all stored transactions are deleted, the storage manager is reset before the listener
     * hears of success; on failure nothing is reset.
     */
    public void deleteStoredTransactions(final ResultCallback2<Void> listener) {
        mStorageManager.getTransactionStorage().deleteAllTransactions(new ResultCallback2<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mStorageManager.reset();
                listener.onSuccess(null);
            }

            @Override
            public void onFailure(MposError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * A null accessory is only logged and no event is sent. The busy check runs inside the task,
     * so busy is reported asynchronously. Both disconnect outcomes run the accessoryDisconnected
     * book-keeping through the accessory's provider, and a failure also sends
     * onAccessoryDisconnectFailure.
     */
    @Override
    public void disconnectFromAccessory(final Accessory accessory) throws MposRuntimeException {
        if (accessory == null) {
            Log.w(TAG, "Can't disconnect from given accessory, it's null!");
            return;
        }

        mProfiler.beginMeasurement(Profiler.Category.ACCESSORY_DISCONNECT, "disconnecting from accessory '" + accessory.getAccessoryParameters().getAccessoryFamily().name() + "'");
        Task.call(() -> {

            if (mResourceHandler.isAccessoryInWorkflow(accessory) || (mResourceHandler.isAccessoryUsedForTransaction(accessory))) {
                mInternalEventQueue.onAccessoryDisconnectFailure(accessory, new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Provider#cancelConnectToAccessory accessory is busy."));
                return null;
            }

            ((AbstractAccessory) accessory).disconnect(new AccessoryDisconnectListener() {
                @Override
                public void failure(MposError error) {
                    ((DefaultProvider) accessory.getProvider()).accessoryDisconnected(accessory);
                    mInternalEventQueue.onAccessoryDisconnectFailure(accessory, error);
                }

                @Override
                public void success() {
                    ((DefaultProvider) accessory.getProvider()).accessoryDisconnected(accessory);
                }
            });

            return null;

        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                mInternalEventQueue.onAccessoryDisconnectFailure(accessory, new DefaultMposError(task.getError()));
            }

            return null;

        });
    }

    /**
     * Runs an account-parameters transaction without a card. The transaction is attached without
     * an accessory on the caller's thread. The workflow becomes the abort handler with no
     * interaction, the connected accessory, or null, is linked, and the account parameters are
     * handed over last, once those links are in place. A faulted task is reported as
     * onTransactionFailure with no transaction.
     */
    @Override
    public void executeTransaction(final Transaction transaction, final AccountParameters accountParameters) throws MposRuntimeException {
        mResourceHandler.attachTransaction(transaction);
        ((DefaultTransaction) transaction).setProvider(this);

        Task.call(() -> {

            DefaultTransaction transactionImpl = (DefaultTransaction) transaction;
            final AccountParametersWorkflow accountParametersWorkflow = ProviderHelper.createAlternativeMethodTransactionWorkflow(transactionImpl, mProfiler, mTransactionProcessor, mTransactionQueryProcessor, delayConfig, getLocale(), new AccountTransactionWorkflowListener() {

                @Override
                public void onAccountTransactionApproved(Transaction transaction) {
                    returnTransactionSuccess(transaction);
                }

                @Override
                public void onAccountTransactionDeclined(Transaction transaction) {
                    returnTransactionFailure(transaction, null);
                }

                @Override
                public void onAccountTransactionFailure(Transaction transaction, MposError error) {
                    returnTransactionFailure(transaction, error);
                }
            });
            updateTransactionWorkflows(transactionImpl, null, accountParametersWorkflow);
            transactionImpl.setAccessory((AbstractPaymentAccessory) getConnectedAccessory());
            accountParametersWorkflow.setAccountParameters(accountParameters);

            return null;

        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());
                mInternalEventQueue.onTransactionFailure(null, error);
            }

            return null;

        });

    }

    public FeatureToggleManager getFeatureToggleManager() {
        return featureToggleManager;
    }

    public Configuration getOfflineConfiguration() {
        return this.mOfflineConfiguration;
    }

    @Override
    public PaymentDetailsFactory getPaymentDetailsFactory() {
        return mPaymentDetailsFactory;
    }

    @Override
    public ProviderOptions getProviderOptions() {
        return mProviderOptions;
    }

    public ReceiptParameters getReceiptParams() {
        return receiptParameters;
    }

    public ResourceHandler getResourceHandler() {
        return mResourceHandler;
    }

    public LegacyOfflineStorageManager getStorageManager() {
        return mStorageManager;
    }

    @Override
    public TransactionActionResponseFactory getTransactionActionResponseFactory() {
        return mTransactionActionResponseDataFactory;
    }

    @Override
    public TransactionActionSupportFactory getTransactionActionSupportFactory() {
        return mTransactionActionSupportFactory;
    }

    /**
     * Same mode mapping as getAccessoryProcessor: only OFFLINE selects the offline processor.
     * abortInitializedTransaction uses this to void through the processor matching the
     * transaction.
     */
    protected TransactionProcessor getTransactionProcessor(Transaction transaction) {
        switch (transaction.getMode()) {
            case ONLINE:
                return mTransactionProcessor;
            case OFFLINE:
                return mOfflineTransactionProcessor;
            default:
                return mTransactionProcessor;
        }
    }

    public WhitelistCache getWhitelistCache() {
        return mWhitelistCache;
    }

    /**
     * The superclass resets first. The connecting set is copied under its own lock so the cancel
     * runs on a snapshot. Known accessories are reset and disconnected with the old resource
     * handler, which still holds their workflows and transactions. Only then is a fresh handler
     * created and the sets, configurations and whitelist cache cleared.
     */
    @Override
    public void hardReset() {
        super.hardReset();

        Set<Accessory> connectingToAccessories;
        synchronized(mConnectingToAccessories) {
            // copy of the accessories that are still connecting
            connectingToAccessories = new HashSet<>(mConnectingToAccessories);
        }
        Set<Accessory> accessories;
        synchronized (mAccessories) {
            accessories = mAccessories;
        }
        HardResetter.cancelConnectingToAccessories(connectingToAccessories);
        HardResetter.resetAndDisconnectAccessories(mResourceHandler, accessories);
        mResourceHandler = new ResourceHandler();

        mAccessories.clear();
        mConnectingToAccessories.clear();
        mOnlineConfiguration.invalidate();
        mOfflineConfiguration.invalidate();
        mWhitelistCache.invalidate();
    }

    @Override
    public void incrementalAuthorizationTransaction(TransactionParameters transactionParameters) throws MposRuntimeException {
        internalIncrementalAuthorizationTransaction(mTransactionProcessor, transactionParameters);
    }

    /**
     * Every workflow attached to the disconnected accessory that is Abortable2 is told about the
     * disconnect. The transaction running on it is told through its abort handler only when that
     * handler was not among those workflows, so no handler is notified twice; a handler that is
     * not an AbstractAccessoryWorkflow is always notified here.
     */
    @Override
    public void internalReactToAccessoryDisconnect(AbstractAccessory accessory) {
        Set<AbstractAccessoryWorkflow> workflows = mResourceHandler.getAttachedWorkflows(accessory);

        for (AbstractAccessoryWorkflow workflow : workflows) {
            if (workflow instanceof Abortable2) {
                ((Abortable2) workflow).abortAsResultOfAccessoryDisconnect();
            }
        }

        Transaction transaction = mResourceHandler.getTransactionRunningOnAccessory(accessory);

        if (transaction != null) {
            Abortable2 abort = ((DefaultTransaction) transaction).getWorkflowAbort();
            if (abort == null) {
                return;
            }

            if (!(abort instanceof AbstractAccessoryWorkflow) || !workflows.contains(abort)) {
                abort.abortAsResultOfAccessoryDisconnect();
            }
        }
    }

    public void invalidateCache() {
        mWhitelistCache.invalidate();
    }

    /**
     * Looks up by session identifier through the online transaction processor only. The identifier
     * check throws on the caller's thread, while the connected serial number is read inside the
     * task.
     */
    @Override
    public void lookupTransactionWithSessionIdentifier(final String identifier) throws MposRuntimeException {

        ParameterValidator.checkNullOrEmpty(Arrays.asList(identifier),
                Arrays.asList("identifier"));

        Task.call(() -> {
            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "staring transaction lookup with session identifier '" + identifier + "'");
            String accessorySerialNumber = getConnectedAccessorySerialNumber();
            mTransactionProcessor.lookupTransactionWithSessionIdentifier(identifier, accessorySerialNumber, new TransactionHistoryListener() {
                @Override
                public void failure(MposError error) {
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                    mInternalEventQueue.onTransactionLookupWithSessionIdentifierFailure(identifier, error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                @Override
                public void success(Transaction transaction) {
                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_LOOKUP, "transaction lookup finish, transaction identifier '" + transaction.getIdentifier() + "'");
                    mInternalEventQueue.onTransactionLookupWithSessionIdentifierSuccess(transaction);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });

            return null;

        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());
                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_LOOKUP, error.toString());
                mInternalEventQueue.onTransactionLookupWithSessionIdentifierFailure(identifier, error);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }

            return null;
        });
    }

    @Override
    public void lookupTransactionWithTransactionIdentifier(final String identifier) throws MposRuntimeException {
        ParameterValidator.checkNullOrEmpty(Arrays.asList(identifier),
                Arrays.asList("identifier"));

        internalLookupTransactionWithTransactionIdentifier(mTransactionQueryProcessor, identifier);
    }

    /**
     * Validates the identifier at once, then looks up through the offline query processor only
     * after offline availability is confirmed; an availability error is reported as a lookup
     * failure for that identifier.
     */
    public void lookupTransactionWithTransactionIdentifierOffline(final String identifier) throws MposRuntimeException {
        ParameterValidator.checkNullOrEmpty(Arrays.asList(identifier),
                Arrays.asList("identifier"));
        checkOfflineProcessingEnabled(new ResultCallback2<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                internalLookupTransactionWithTransactionIdentifier(mOfflineTransactionQueryProcessor, identifier);
            }

            @Override
            public void onFailure(MposError error) {
                mInternalEventQueue.onTransactionLookupWithTransactionIdentifierFailure(identifier, error);
            }
        });
    }

    public void onUncaughtExceptionThrown() {

    }

    @Override
    public void provisionAccessory(Accessory accessory) {
        internalProvisionAccessory(mAccessoryProcessor, accessory);
    }

    @Override
    public void queryTransactions(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit) throws MposRuntimeException {
        internalQueryTransaction(mTransactionQueryProcessor, filterParameters, includeReceipts, offset, limit);
    }

    /**
     * Offline variant of queryTransactions: offline availability gates the call, and an
     * availability error is reported with the original filter, receipt flag, offset and limit.
     */
    @SuppressWarnings({"unused"})
    public void queryTransactionsOffline(final FilterParameters filterParameters, final boolean includeReceipts, final int offset, final int limit) throws MposRuntimeException {

        checkOfflineProcessingEnabled(new ResultCallback2<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                internalQueryTransaction(mOfflineTransactionQueryProcessor, filterParameters, includeReceipts, offset, limit);
            }

            @Override
            public void onFailure(MposError error) {
                mInternalEventQueue.onQueryTransactionsFailure(filterParameters, includeReceipts, offset, limit, error);
            }
        });
    }

    @Override
    public void refundTransaction(TransactionParameters parameters) throws MposRuntimeException {
        internalRefundTransaction(mTransactionProcessor, parameters);
    }

    /**
     * Offline refund: the offline processor is used only after availability is confirmed,
     * otherwise onRefundTransactionFailure receives the availability error.
     */
    @SuppressWarnings({"unused"})
    public void refundTransactionOffline(final TransactionParameters transactionParameters) throws MposRuntimeException {

        checkOfflineProcessingEnabled(new ResultCallback2<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                internalRefundTransaction(mOfflineTransactionProcessor, transactionParameters);
            }

            @Override
            public void onFailure(MposError error) {
                mInternalEventQueue.onRefundTransactionFailure(transactionParameters, error, null);
            }
        });
    }

    /**
     * Uses refundTransactionV2 on the online processor, whereas refundTransaction goes through
     * internalRefundTransaction and refundTransactionV21; both report through the same refund
     * events.
     */
    @Override
    public void refundTransactionWithoutCard(final TransactionParameters parameters) throws MposRuntimeException {
        Task.call(() -> {

            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_REFUND, "starting transaction refund without card, referenced transaction identifier '" + parameters.getReferencedTransactionIdentifier() + "'");
            mTransactionProcessor.refundTransactionV2(parameters, getLocale(), new TransactionOutcomeListener() {

                @Override
                public void failure(MposError error) {
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, error.toString());
                    mInternalEventQueue.onRefundTransactionFailure(parameters, error, null);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                @Override
                public void success(Transaction transaction) {
                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_REFUND, "transaction refunded, transaction identifier '" + transaction.getIdentifier() + "'");
                    mInternalEventQueue.onRefundTransactionSuccess(parameters, transaction);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });

            return null;

        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());

                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_REFUND, error.toString());
                mInternalEventQueue.onRefundTransactionFailure(parameters, error, null);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }

            return null;

        });
    }

    @Override
    public void registerTransaction(TransactionParameters parameters) throws MposRuntimeException {
        internalRegisterTransaction(mTransactionProcessor, parameters);
    }

    /**
     * Offline registration after availability is confirmed; an availability error is reported
     * through onTransactionRegisterFailure.
     */
    @SuppressWarnings({"unused"})
    public void registerTransactionOffline(final TransactionParameters transactionParameters) throws MposRuntimeException {

        checkOfflineProcessingEnabled(new ResultCallback2<Configuration>() {
            @Override
            public void onSuccess(Configuration configuration) {
                internalRegisterTransaction(mOfflineTransactionProcessor, transactionParameters);
            }

            @Override
            public void onFailure(MposError error) {
                mInternalEventQueue.onTransactionRegisterFailure(error);
            }
        });
    }

    /**
     * The whole receipt request, including parameter validation, runs in the background task, so
     * invalid arguments come back as onCustomerReceiptSendFailure rather than as an exception to
     * the caller.
     */
    @Override
    public void sendCustomerReceiptForTransaction(final String transactionIdentifier, final String emailAddress) {
        Task.call(() -> {

            internalSendCustomerReceiptForTransaction(transactionIdentifier, emailAddress);

            return null;

        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());

                mInternalEventQueue.onCustomerReceiptSendFailure(transactionIdentifier, error);
            }

            return null;

        });
    }

    /**
     * Applies new options the way the constructor does: it rebuilds storage, invalidates both
     * configurations and the whitelist cache so they are reloaded, and rebuilds all processors in
     * the same order. Processor objects already handed to running work keep the previous
     * instances.
     */
    @Override
    public void setProviderOptions(ProviderOptions providerOptions) {
        Log.i(TAG, "Changing provider options");

        mProviderOptions = providerOptions;
        mSupportedActions = providerOptions.getSupportedActions();
        mProviderMode = providerOptions.getProviderMode();

        mStorageManager = ProviderHelper.createStorageManager(mockConfiguration, providerOptions, mPlatformToolkit.getDeviceInformation(), this, featureToggleManager, databaseManager);
        mOnlineConfiguration.invalidate();
        mOfflineConfiguration.invalidate();
        mWhitelistCache.invalidate();

        createAccessoryProcessors();
        createTransactionProcessors();
        createQueryProcessors();

        featureToggleManager.sync(providerOptions.getMerchantIdentifier(), providerOptions.getProviderMode());
    }

    /**
     * Feature toggles are synced on the caller's thread before the start is queued. Any exception
     * thrown by startTransaction_queued faults the task, and the continuation turns it into a
     * transaction failure.
     */
    @Override
    public void startTransaction(final Transaction transaction1, final Accessory accessory) throws MposRuntimeException {
        featureToggleManager.sync(mProviderOptions.getMerchantIdentifier(), mProviderOptions.getProviderMode());

        Task.call(() -> {

            startTransaction_queued(transaction1, accessory);

            return null;

        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());
                returnTransactionFailure(transaction1, error);
            }

            return null;

        });
    }

    /**
     * The listener must be non-null, or ParameterValidator throws. When the transaction batch
     * finishes, a metrics batch is started, unless one is already running, before the listener
     * receives the results and error.
     */
    public void submitTransactionsBatch(final SubmitTransactionsBatchListener listener) {
        ParameterValidator.checkNull(Arrays.asList(listener),
                Arrays.asList("listener"));

        TransactionBatchSubmitter submitter = new TransactionBatchSubmitter(
                mTransactionProcessor, mStorageManager.getTransactionStorage(),
                (results, error) -> {
                    submitMetricsBatch();

                    listener.onSubmitTransactionsBatchCompleted(results, error);
                }
        );
        submitter.start();
    }

    /**
     * Loads the offline configuration using the online processors and storage. On success the
     * field is replaced with the configuration returned, and the reported status is ENABLED
     * exactly when its processing options enable OFFLINE_TRANSACTION_PROCESSING, DISABLED
     * otherwise.
     */
    public void synchronizeConfiguration(final SynchronizeConfigurationListener listener) {
        ParameterValidator.checkNull(Arrays.asList(listener),
                Arrays.asList("listener"));

        mProfiler.beginMeasurement(Profiler.Category.SYNCHRONIZE_CONFIGURATION, "synchronizing offline configuration");
        OfflineConfigurationLoader loader = new OfflineConfigurationLoader(
                mOfflineConfiguration, mStorageManager,
                getLocale(),
                mTransactionProcessor, mAccessoryProcessor
        );
        loader.load(new ResultCallback2<Configuration>() {

            @Override
            public void onFailure(MposError error) {
                mProfiler.endMeasurement(Profiler.Category.SYNCHRONIZE_CONFIGURATION, "synchronizing offline configuration completed");
                listener.onSynchronizationConfigurationFailure(error);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }

            @Override
            public void onSuccess(Configuration configuration) {
                mProfiler.endMeasurement(Profiler.Category.SYNCHRONIZE_CONFIGURATION, "synchronizing offline configuration completed");
                mOfflineConfiguration = (OfflineConfiguration) configuration;

                OfflineModuleStatus status = (mOfflineConfiguration.getProcessingOptionsContainer().isFeatureEnabled(ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING) ? OfflineModuleStatus.ENABLED : OfflineModuleStatus.DISABLED);
                OfflineConfigurationDetails details = new OfflineConfigurationDetails(status);

                listener.onSynchronizationConfigurationSuccess(details);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }
        });
    }

    /**
     * Tip adjust through the online transaction processor only, reported with the original
     * parameters; listener outcomes and task faults both close the TRANSACTION_TIP_ADJUST
     * measurement.
     */
    @Override
    public void tipAdjustTransaction(TransactionParameters parameters) throws MposRuntimeException {
        Task.call(() -> {

            mProfiler.beginMeasurement(Profiler.Category.TRANSACTION_TIP_ADJUST, "starting tip adjust on transaction, referenced transaction identifier '" + parameters.getReferencedTransactionIdentifier() + "'");
            mTransactionProcessor.tipAdjustTransaction(parameters, getLocale(), new TransactionOperationListener() {
                @Override
                public void failure(MposError error) {
                    mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_TIP_ADJUST, error.toString());
                    mInternalEventQueue.onTipAdjustTransactionFailure(parameters, error);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }

                @Override
                public void success(Transaction transaction) {
                    mProfiler.endMeasurement(Profiler.Category.TRANSACTION_TIP_ADJUST, "transaction tip adjusted, referenced transaction identifier '" + parameters.getReferencedTransactionIdentifier() + "'");
                    mInternalEventQueue.onTipAdjustTransactionSuccess(parameters, transaction);
                    mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
                }
            });

            return null;

        }, backgroundWorkExecutor).continueWith(task -> {

            if (task.isCancelled() || task.isFaulted()) {
                DefaultMposError error = new DefaultMposError(task.getError());
                mProfiler.endMeasurementWithError(Profiler.Category.TRANSACTION_TIP_ADJUST, error.toString());
                mInternalEventQueue.onTipAdjustTransactionFailure(parameters, error);
                mProfiler.persistFromTriggerSource(Profiler.TriggerSource.PROVIDER);
            }

            return null;

        });
    }

    /**
     * Always updates through the online accessory processor; authentication is added by
     * internalUpdateAccessory when the accessory requires it.
     */
    @Override
    public void updateAccessory(Accessory accessory) {
        internalUpdateAccessory(mAccessoryProcessor, accessory);
    }

    /**
     * Refreshes accessory information through an info workflow attached for the duration of the
     * request. On success a battery event is posted with the accessory's battery state and level
     * as they stand after the refresh, then the workflow is detached. A failure is only logged. A
     * null accessory is only logged.
     */
    @Override
    public void updateAccessoryState(final Accessory accessory) {
        if (accessory == null) {
            Log.w(TAG, "Can't update the state of the given accessory, it's null!");
            return;
        }

        if (mResourceHandler.isAccessoryInWorkflow(accessory)) {
            Log.w(TAG, "Can't update the state of the given accessory, it's busy!");
        }
        if (mResourceHandler.isAccessoryUsedForTransaction(accessory)) {
            Log.w(TAG, "Can't update the state of the given accessory, it's busy!");
        }

        Task.call(() -> {

            AccessoryInfoWorkflow workflow = workflowFactory.createCompletion((AbstractPaymentAccessory) accessory);
            mResourceHandler.attachWorkflow(workflow, accessory);

            workflow.requestInformation(GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                    (workflow1, accessory1) -> {
                        BusProvider.getInstance().post(new AccessoryBatteryStateChangedBusEvent(accessory, accessory.getBatteryState(), accessory.getBatteryLevel()));
                        mResourceHandler.detachWorkflow(workflow1, accessory1);
                    },
                    (workflow1, error) -> {
                        Log.w(TAG, "Can't update the state of the given accessory error=" + error);
                        mResourceHandler.detachWorkflow(workflow1, accessory);
                    }));

            return null;

        }, backgroundWorkExecutor);
    }
}
