/*
 * Builds and owns the objects that payment-terminal work runs through, and starts each kind of
 * process on request. One process tracker instance is shared with the transaction and accessory
 * modules, the process factory, the offline module and the printing feature. Weak references to
 * the tracker and the accessory module are also handed to the transaction plugin. Most public
 * entry points follow one path: validate the arguments, refuse with a busy error when conflicting
 * work is tracked, create a process (mostly through the factory), start it and return it already
 * running. Construction replaces the provider held by MposHelper, so the instance built last is
 * the one MposHelper hands out.
 */
package io.mpos.shared.transactionprovider;

import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.core.common.obfuscated.AccessibilityLocalizationFileLoader;
import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;
import io.mpos.core.common.obfuscated.BarcodeScanProcessImpl;
import io.mpos.core.common.obfuscated.DefaultCardProcess;
import io.mpos.core.common.obfuscated.LocalizedAccessibilityText;
import io.mpos.core.common.obfuscated.OfflineTransactionModule;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon;
import io.mpos.core.common.obfuscated.PrintingFeature;
import io.mpos.core.common.obfuscated.PrintingProcessFactory;
import io.mpos.core.common.obfuscated.PrintingProcessImpl;
import io.mpos.core.common.obfuscated.ReceiptCopyType;
import io.mpos.core.common.obfuscated.SynchronizeConfigurationProcess;
import io.mpos.core.common.obfuscated.TransactionProcessFactory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.platform.MainScopeProvider;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.MposHelper;
import io.mpos.shared.TransactionPlugin;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.provider.di.ProviderScope;
import io.mpos.transactionprovider.AccessibilityModule;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.BarcodeScanProcess;
import io.mpos.transactionprovider.BarcodeScanProcessListener;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.BasicTransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.CardProcess;
import io.mpos.transactionprovider.DefaultAccessibilityModule;
import io.mpos.transactionprovider.DefaultTransactionModule;
import io.mpos.transactionprovider.PrintingProcess;
import io.mpos.transactionprovider.PrintingProcessListener;
import io.mpos.transactionprovider.ReadCardProcessListener;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionModule;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactionprovider.accessibility.RnibPinPadUpdatesHandler;
import io.mpos.transactionprovider.accessibility.RnibSpeaker;
import io.mpos.transactionprovider.accessibility.RnibTextToSpeechDisabler;
import io.mpos.transactionprovider.accessibility.RnibTextToSpeechManager;
import io.mpos.transactionprovider.accessibility.RnibTextToSpeechStateHolder;
import io.mpos.transactionprovider.accessibility.RnibTransactionStateUpdatesHandler;
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener;
import io.mpos.transactionprovider.offline.OfflineModule;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.PrintLayout;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Provider-scoped, so one component injecting this class reuses one instance and therefore one
 * shared tracker and set of modules.
 */
@ProviderScope
public class DefaultTransactionProvider implements TransactionProvider {
    private static final String TAG = "TransactionProvider";
    /**
     * Accessory module used by card reads, barcode scans, the text-to-speech manager and the
     * process factory; it is also registered weakly with the transaction plugin.
     */
    private DefaultAccessoryModule mAccessoryModule;
    private DefaultAccessibilityModule mAccessibilityModule;
    private OfflineTransactionModule mOfflineModule;
    private DefaultTransactionModule mTransactionModule;
    private DefaultProvider mProvider;
    /**
     * Creates the printing processes for receipt and custom printing; it is set only by the
     * injected constructor.
     */
    private PrintingProcessFactory mPrintingBoundaryProvider;
    /**
     * Busy state shared by every module and process built here, and read by the assert methods and
     * by setMerchantCredentials.
     */
    private ProcessTracker mProcessTracker;
    private TransactionProcessFactory mTransactionProcessFactory;
    /**
     * Kept as a field so that setLocale can switch the language of spoken accessibility text after
     * construction.
     */
    private LocalizedAccessibilityText mAccessibilityLocalization;
    private Profiler mProfiler;
    private final DelayConfig delayConfig;
    private final TransactionPlugin transactionPlugin;
    /**
     * Reports whether an accessory is in a periodical update, which blocks card reads and
     * accessory transactions.
     */
    private final AccessoryUpdateTracker accessoryUpdateTrackerPlugin;

    /**
     * Takes ready-made collaborators instead of building them. The provider argument is cast to
     * DefaultProvider, so any other Provider implementation fails here with a ClassCastException.
     */
    public DefaultTransactionProvider(Provider provider, Profiler profiler, ProcessTracker processTracker, DefaultTransactionModule transactionModule, DefaultAccessoryModule accessoryModule, TransactionProcessFactory transactionProcessFactory, OfflineTransactionModule offlineModule, DelayConfig delayConfig, TransactionPlugin transactionPlugin, AccessoryUpdateTracker accessoryUpdateTrackerPlugin) {
        this.delayConfig = delayConfig;
        this.transactionPlugin = transactionPlugin;
        this.accessoryUpdateTrackerPlugin = accessoryUpdateTrackerPlugin;
        // The shared provider is cleared and then set to this instance before any module is
        // created, so anything reaching MposHelper afterwards sees this provider.
        MposHelper.clearSharedProvider();
        this.mProvider = (DefaultProvider) provider;
        MposHelper.setSharedProvider(this.mProvider);
        this.mProfiler = profiler;
        // Marks profiler entries as coming from the transaction provider.
        profiler.setTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        this.mProcessTracker = processTracker;
        this.mTransactionModule = transactionModule;
        this.mAccessoryModule = accessoryModule;
        this.mTransactionProcessFactory = transactionProcessFactory;
        this.mOfflineModule = offlineModule;
        // Weak references let the plugin see this tracker and accessory module without keeping
        // them alive after this provider is dropped.
        this.transactionPlugin.transactionTrackers.add(new WeakReference(this.mProcessTracker));
        transactionPlugin.transactionAccessoryModules.add(new WeakReference(this.mAccessoryModule));
    }

    /**
     * Constructor used for injection: it builds its own tracker and wires every module itself, and
     * all of them share that one tracker.
     */
    @Inject
    public DefaultTransactionProvider(DefaultProvider provider, DelayConfig delayConfig, Profiler profiler, TransactionPlugin transactionPlugin, AccessoryUpdateTracker accessoryUpdateTrackerPlugin, MainScopeProvider mainScopeProvider) {
        this.delayConfig = delayConfig;
        this.transactionPlugin = transactionPlugin;
        this.accessoryUpdateTrackerPlugin = accessoryUpdateTrackerPlugin;
        MposHelper.clearSharedProvider();
        this.mProvider = provider;
        MposHelper.setSharedProvider(this.mProvider);
        this.mProfiler = profiler;
        profiler.setTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        // The tracker must exist before the modules below, because each of them receives it.
        this.mProcessTracker = new ProcessTracker();
        transactionPlugin.transactionTrackers.add(new WeakReference(this.mProcessTracker));
        this.mTransactionModule = new DefaultTransactionModule(this.mProvider, this.mProcessTracker);
        this.mAccessoryModule = new DefaultAccessoryModule(this.mProvider, this.mProcessTracker);
        transactionPlugin.transactionAccessoryModules.add(new WeakReference(this.mAccessoryModule));
        // Accessibility text starts in the provider's current locale; setLocale changes both
        // later.
        this.mAccessibilityLocalization = new LocalizedAccessibilityText(this.mProvider.getLocale(), new AccessibilityLocalizationFileLoader(AssetsHandler.getInstance()));
        // The state holder, speaker and disabler are shared by the manager and its update handlers
        RnibTextToSpeechStateHolder textToSpeechStateHolder = new RnibTextToSpeechStateHolder();
        RnibSpeaker textToSpeech = new RnibSpeaker(this.mProvider.getPlatformToolkit(), this.mAccessibilityLocalization);
        RnibTextToSpeechDisabler textToSpeechDisabler = new RnibTextToSpeechDisabler();
        // The accessory module must already exist here, because the text-to-speech manager is
        // built with it.
        this.mAccessibilityModule = new DefaultAccessibilityModule(new RnibTextToSpeechManager(this.mAccessoryModule, textToSpeechStateHolder, textToSpeech, new RnibTransactionStateUpdatesHandler(textToSpeech, textToSpeechDisabler, textToSpeechStateHolder), new RnibPinPadUpdatesHandler(textToSpeech, textToSpeechStateHolder), textToSpeechDisabler));
        // The factory needs the accessory and accessibility modules built above and this provider
        // itself, so this line must follow them.
        this.mTransactionProcessFactory = new TransactionProcessFactory(this.mProvider, new TransactionLocalRegistrationService(), this.mAccessoryModule, this.mAccessibilityModule, this.mProcessTracker, this, delayConfig, this.mProfiler);
        // The offline module reuses the factory just built, so offline transactions run through
        // the same process creation and tracker.
        this.mOfflineModule = new OfflineTransactionModule(this.mProvider, this.mProcessTracker, this.mTransactionProcessFactory, this.mProfiler);
        // Printing processes get the main scope from mainScopeProvider.
        this.mPrintingBoundaryProvider = new PrintingFeature(this.mProvider, this.mProcessTracker, this.mProfiler, mainScopeProvider.getMainScope());
    }

    /**
     * Shared by the four public receipt-print methods; copyType selects a customer or merchant
     * copy and duplicate is passed through to the printing process. Unlike readCard, it makes no
     * busy check before printing.
     */
    private PrintingProcess printReceiptForTransaction(ReceiptCopyType copyType, String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener, boolean duplicate) {
        ParameterValidator.checkNullOrEmpty(Arrays.asList(transactionIdentifier), Arrays.asList("transactionIdentifier"));
        // accessoryParameters is validated before getAccessoryFamily is called on it on the next
        // line, so that a null reaches the validator rather than being dereferenced.
        ParameterValidator.checkNull(Arrays.asList(accessoryParameters), Arrays.asList("accessoryParameters"));
        ParameterValidator.checkNull(Arrays.asList(accessoryParameters.getAccessoryFamily()), Arrays.asList("accessoryFamily"));
        // Each call creates a new printing process bound to the given listener, and receipt
        // printing is started before the process is returned.
        PrintingProcessImpl printingProcess = this.mPrintingBoundaryProvider.createProcess(listener);
        printingProcess.startReceiptPrinting(accessoryParameters, transactionIdentifier, copyType, duplicate);
        return printingProcess;
    }

    /**
     * Creates a follow-up process from the factory for an existing transaction. Only the
     * parameters and listener are validated; no busy or periodical-update check is made here.
     */
    @Override
    public TransactionProcess amendTransaction(TransactionParameters transactionParameters, BasicTransactionProcessListener listener) {
        ParameterValidator.checkNull(Arrays.asList(transactionParameters, listener), Arrays.asList("transactionParameters", "listener"));
        StartableTransactionProcess process = this.mTransactionProcessFactory.createFollowUpProcess(transactionParameters, listener);
        process.start();
        return process;
    }

    /**
     * Throws a TRANSACTION_BUSY MposRuntimeException while the tracker's card flag is set; callers
     * use it to refuse a second card-based process.
     */
    public void assertCardProcessNotOngoing() {
        if (this.mProcessTracker.isCardProcessOngoing()) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A process is already ongoing!");
        }
    }

    /**
     * Throws a TRANSACTION_BUSY MposRuntimeException while the tracker's non-card counter is above
     * zero.
     */
    public void assertNonCardProcessNotOngoing() {
        if (this.mProcessTracker.isNonCardProcessOngoing()) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A non card process is already ongoing!");
        }
    }

    /**
     * Throws a TRANSACTION_BUSY MposRuntimeException while the update tracker reports a periodical
     * update for these accessory parameters.
     */
    public void assertPeriodicalUpdateProcessNotOngoing(AccessoryParameters accessoryParameters) {
        if (this.accessoryUpdateTrackerPlugin.isUpdating(accessoryParameters)) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A periodical update process already ongoing!");
        }
    }

    /**
     * Validates the accessory parameters and their family, but not the layout. It then starts a
     * new printing process for the given layout.
     */
    @Override
    public PrintingProcess customPrint(PrintLayout customPrintLayout, AccessoryParameters accessoryParameters, PrintingProcessListener listener) {
        ParameterValidator.checkNull(Collections.singletonList(accessoryParameters), Collections.singletonList("accessoryParameters"));
        ParameterValidator.checkNull(Collections.singletonList(accessoryParameters.getAccessoryFamily()), Collections.singletonList("accessoryFamily"));
        PrintingProcessImpl printingProcess = this.mPrintingBoundaryProvider.createProcess(listener);
        printingProcess.startPrinting(accessoryParameters, customPrintLayout);
        return printingProcess;
    }

    @Override
    public AccessibilityModule getAccessibilityModule() {
        return this.mAccessibilityModule;
    }

    @Override
    public AccessoryModule getAccessoryModule() {
        return this.mAccessoryModule;
    }

    @Override
    public LocalizationToolbox getLocalizationToolbox() {
        return this.mProvider.getLocalizationToolbox();
    }

    @Override
    public String getMerchantIdentifier() {
        // Read from the current provider options, so it reflects the most recent
        // setMerchantCredentials call.
        return this.mProvider.getProviderOptions().getMerchantIdentifier();
    }

    @Override
    public OfflineModule getOfflineModule() {
        return this.mOfflineModule;
    }

    public ProcessTracker getProcessTracker() {
        return this.mProcessTracker;
    }

    public Provider getProvider() {
        return this.mProvider;
    }

    @Override
    public TransactionModule getTransactionModule() {
        return this.mTransactionModule;
    }

    /**
     * Resets the provider and the accessory module first, then clears every flag and the counter
     * in the shared tracker, so later busy checks pass again.
     */
    public void hardReset() {
        this.mProvider.hardReset();
        this.mAccessoryModule.hardReset();
        this.mProcessTracker.reset();
    }

    @Override
    public PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener) {
        // The three-argument overloads print an original copy by passing duplicate as false.
        return printReceiptForTransaction(ReceiptCopyType.CUSTOMER, transactionIdentifier, accessoryParameters, listener, false);
    }

    @Override
    public PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener, boolean duplicate) {
        return printReceiptForTransaction(ReceiptCopyType.CUSTOMER, transactionIdentifier, accessoryParameters, listener, duplicate);
    }

    @Override
    public PrintingProcess printMerchantReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener) {
        return printReceiptForTransaction(ReceiptCopyType.MERCHANT, transactionIdentifier, accessoryParameters, listener, false);
    }

    @Override
    public PrintingProcess printMerchantReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener listener, boolean duplicate) {
        return printReceiptForTransaction(ReceiptCopyType.MERCHANT, transactionIdentifier, accessoryParameters, listener, duplicate);
    }

    @Override
    public CardProcess readCard(AccessoryParameters accessoryParameters, ReadCardProcessListener listener) {
        // The parameters are validated before their accessory family is read.
        ParameterValidator.checkNull(Arrays.asList(accessoryParameters), Arrays.asList("accessoryParameters"));
        ParameterValidator.checkNull(Arrays.asList(accessoryParameters.getAccessoryFamily()), Arrays.asList("accessoryFamily"));
        // Only the card flag and a periodical update block a card read; ongoing non-card processes
        // do not.
        assertCardProcessNotOngoing();
        assertPeriodicalUpdateProcessNotOngoing(accessoryParameters);
        // The card process gets the shared tracker and accessory module, and it is started before
        // it is returned to the caller.
        DefaultCardProcess readCardProcess = new DefaultCardProcess(this.mProvider, this.mAccessoryModule, this.mProcessTracker, accessoryParameters, listener, this.mProfiler);
        readCardProcess.start();
        return readCardProcess;
    }

    @Override
    public void setLocale(Locale locale) {
        // Both the provider and the accessibility text switch, so displayed and spoken text follow
        // the same locale.
        this.mProvider.setLocale(locale);
        this.mAccessibilityLocalization.setLocale(locale);
    }

    @Override
    public void setMaxReceiptLineLength(int maxReceiptLineLength) {
        // Zero and negative values are rejected with IllegalArgumentException: 0 or -5 throws,
        // while 40 is passed on to the provider.
        if (maxReceiptLineLength <= 0) {
            throw new IllegalArgumentException("maxReceiptLineLength has to be a positive number");
        }
        this.mProvider.changeMaxReceiptLineLength(maxReceiptLineLength);
    }

    @Override
    public void setMerchantCredentials(ProviderMode mode, String merchantIdentifier, String merchantSecretKey) {
        // Refuses while anything is tracked: a card process, an accessory process, a non-card
        // count above zero, or a batch submission.
        if (this.mProcessTracker.isOngoing()) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A process is ongoing. Cannot change credentials when a process is ongoing");
        }
        // New provider options are built from the given mode and credentials, with every
        // TransactionAction value enabled.
        this.mProvider.setProviderOptions(MposHelper.getProviderOptionsFactory().createProviderOptions(mode, merchantIdentifier, merchantSecretKey, EnumSet.allOf(TransactionAction.class)));
    }

    @Override
    public void setMerchantCredentials(String merchantIdentifier, String merchantSecretKey) {
        // Keeps the current provider mode and changes only the credentials, with the same busy
        // check.
        setMerchantCredentials(this.mProvider.getProviderMode(), merchantIdentifier, merchantSecretKey);
    }

    @Override
    public BarcodeScanProcess startBarcodeScan(AccessoryParameters accessoryParameters, StartScanParameters parameters, BarcodeScanProcessListener listener) {
        // Scan processes are built directly, not through the factory, and dispatch their events
        // through the platform event dispatcher. No argument or busy check is made here.
        BarcodeScanProcessImpl scanProcess = new BarcodeScanProcessImpl(this.mProvider.getPlatformToolkit().getEventDispatcher(), accessoryParameters, parameters, this.mAccessoryModule, listener, new PaymentTextDisplayerHelperCommon(), this.delayConfig);
        scanProcess.start();
        return scanProcess;
    }

    @Override
    public TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessWithRegistrationListener listener) {
        // Passes null process parameters, so the factory must accept their absence.
        return startTransaction(transactionParameters, accessoryParameters, null, listener);
    }

    @Override
    public TransactionProcess startTransaction(TransactionParameters transactionParameters, AccessoryParameters accessoryParameters, TransactionProcessParameters processParameters, TransactionProcessWithRegistrationListener listener) {
        // processParameters is not validated and may be null; the other three arguments are
        // checked.
        ParameterValidator.checkNull(Arrays.asList(transactionParameters, accessoryParameters, listener), Arrays.asList("transactionParameters", "accessoryParameters", "listener"));
        // Only a periodical update blocks this path; card and non-card busy checks are left to the
        // created process or never made, unlike the identifier-based accessory overload.
        assertPeriodicalUpdateProcessNotOngoing(accessoryParameters);
        StartableTransactionProcess transactionProcess = this.mTransactionProcessFactory.createProcessForParameters(transactionParameters, accessoryParameters, processParameters, listener);
        transactionProcess.start();
        return transactionProcess;
    }

    @Override
    public TransactionProcess startTransaction(TransactionParameters transactionParameters, AccountParameters accountParameters, BasicTransactionProcessWithRegistrationListener listener) {
        // Account-based transactions need no accessory, so no periodical-update or busy check is
        // made before the registration process starts.
        ParameterValidator.checkNull(Arrays.asList(transactionParameters, accountParameters, listener), Arrays.asList("transactionParameters", "accountParameters", "listener"));
        StartableTransactionProcess tokenProcess = this.mTransactionProcessFactory.createRegistrationProcess(transactionParameters, accountParameters, listener);
        tokenProcess.start();
        return tokenProcess;
    }

    @Override
    public TransactionProcess startTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessListener listener) {
        // Delegates with null process parameters.
        return startTransaction(transactionIdentifier, accessoryParameters, null, listener);
    }

    @Override
    public TransactionProcess startTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, TransactionProcessParameters processParameters, TransactionProcessListener listener) {
        // The validation error for a null transactionIdentifier names it sessionIdentifier.
        ParameterValidator.checkNull(Arrays.asList(transactionIdentifier, accessoryParameters, listener), Arrays.asList("sessionIdentifier", "accessoryParameters", "listener"));
        // Identifier-based accessory transactions are the strictest path: all three busy
        // conditions are checked before the factory is called, so any one of them throws
        // TRANSACTION_BUSY.
        assertPeriodicalUpdateProcessNotOngoing(accessoryParameters);
        assertCardProcessNotOngoing();
        assertNonCardProcessNotOngoing();
        StartableTransactionProcess followUpProcess = this.mTransactionProcessFactory.createAccessoryProcess(transactionIdentifier, accessoryParameters, processParameters, listener);
        followUpProcess.start();
        return followUpProcess;
    }

    @Override
    public TransactionProcess startTransaction(String transactionIdentifier, AccountParameters accountParameters, BasicTransactionProcessWithRegistrationListener listener) {
        ParameterValidator.checkNull(Arrays.asList(transactionIdentifier, accountParameters, listener), Arrays.asList("sessionIdentifier", "accountParameters", "listener"));
        // Builds a token process from the account parameters and the existing transaction
        // identifier, with no busy check.
        StartableTransactionProcess tokenProcess = this.mTransactionProcessFactory.createCyberSourceTokenProcess(accountParameters, transactionIdentifier, listener);
        tokenProcess.start();
        return tokenProcess;
    }

    @Override
    public void synchronizeConfiguration(SynchronizeConfigurationProcessListener listener) {
        // Each call starts a new configuration synchronisation process, reporting to the listener.
        // Nothing is returned and no busy check is made.
        new SynchronizeConfigurationProcess(this.mProvider, listener, this.mProfiler).start();
    }
}
