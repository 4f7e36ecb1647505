/*
 * Runs an incremental authorization against an existing transaction without any accessory. The
 * constructor requires parameters carrying a referenced transaction identifier, an amount and a
 * currency, and requires a provider; it then reports INITIALIZED. start opens a profiler
 * measurement, counts a non-card process as ongoing, registers a listener with the provider and
 * asks it to run the authorization. Further progress and the resulting transaction come from that
 * provider listener, which shares this process's state manager. Aborting is not supported.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.DefaultIncrementalAuthorizationTransactionListener;
import io.mpos.provider.listener.IncrementalAuthorizationTransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

public class IncrementalAuthorizationProcess extends AbstractStartableTransactionProcess {

    private Provider provider;
    private ProcessTracker processTracker;
    private TransactionParameters parameters;
    private Profiler profiler;

    private TransactionProcessStateManager detailsHolder;
    private IncrementalAuthorizationTransactionListener transactionListener;

    public IncrementalAuthorizationProcess(Provider provider,
                                           ProcessTracker processTracker,
                                           TransactionParameters parameters,
                                           BasicTransactionProcessListener listener,
                                           LocalizationPromptResolver localizationPromptResolver,
                                           Profiler profiler) {
        super();

        this.provider = provider;
        this.processTracker = processTracker;
        this.parameters = parameters;
        this.profiler = profiler;

        // Parameters are checked before the provider, so a missing reference, amount or currency
        // throws IllegalArgumentException even when the provider is also null.
        if (this.parameters.getReferencedTransactionIdentifier() == null
                || this.parameters.getAmount() == null
                || this.parameters.getCurrency() == null) {
            throw new IllegalArgumentException("Incremental Authorization transaction process requires TransactionParameters with a referenced transaction, increment amount and currency");
        }
        if (this.provider == null) {
            throw new IllegalStateException("No provider to work with. You have to create a TransactionProvider first.");
        }

        // The cast requires a DefaultProvider, which supplies the event dispatcher used for
        // listener notifications.
        EventDispatcher eventDispatcher = ((DefaultProvider) provider).getPlatformToolkit().getEventDispatcher();
        this.detailsHolder = new TransactionProcessStateManager("IncrementalAuthorizationTxProcess", this, eventDispatcher, listener, localizationPromptResolver);

        // The transaction type for the INITIALIZED state is resolved from the parameters.
        detailsHolder.updateStateDetailsForType(TransactionProcessDetailsStateDetails.INITIALIZED, TransactionTypeResolver.getTransactionType(parameters));

        // Gets the same state manager, parameters, profiler, provider and tracker, so results
        // reported by the provider can update this process's details.
        transactionListener = new DefaultIncrementalAuthorizationTransactionListener(detailsHolder, parameters, profiler, provider, processTracker);
    }

    public IncrementalAuthorizationProcess(Provider provider, ProcessTracker processTracker, TransactionParameters parameters, BasicTransactionProcessListener basicTransactionProcessListener, Profiler profiler) {
        // Supplies a prompt resolver backed by the shared localization server.
        this(provider, processTracker, parameters, basicTransactionProcessListener, new DefaultLocalizationPromptResolver(LocalizationServer.getInstance()), profiler);
    }

    private void runIncrementalAuthorization() {
        // Reports PROCESSING, with the overall state mapped from the details, before the provider
        // call.
        detailsHolder.updateStateForType(ProcessStateMapper.getTransactionState(TransactionProcessDetailsStateDetails.PROCESSING), TransactionProcessDetailsStateDetails.PROCESSING, TransactionType.INCREMENTAL_AUTHORIZATION);
        provider.incrementalAuthorizationTransaction(parameters);
    }

    @Override
    public boolean canBeAborted() {
        return false;
    }

    @Override
    public Accessory getAccessory() {
        // No accessory is involved, so this is always null.
        return null;
    }

    @Override
    public TransactionProcessDetails getDetails() {
        return detailsHolder.getDetails();
    }

    @Override
    public Transaction getTransaction() {
        // The transaction is held by the provider listener; the cast holds because the constructor
        // always creates a DefaultIncrementalAuthorizationTransactionListener.
        return ((DefaultIncrementalAuthorizationTransactionListener)transactionListener).getTransaction();
    }

    @Override
    public void removeTransactionProcessListener() {
        detailsHolder.setListener(null);
    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public void setTransactionProcessListener(TransactionProcessListener listener) {
        detailsHolder.setListener(listener);
    }

    @Override
    public void start() {
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_INCREMENTAL_AUTHORIZATION, "starting incremental authorization transaction using process IncrementalAuthorizationTransactionProcess");
        // Counts this as an ongoing non-card process before any provider work starts.
        processTracker.incrementNonCardProcessOngoing();
        // Registered before the request so that the provider's response can reach the listener.
        provider.addIncrementalAuthorizationTransactionListener(transactionListener);
        runIncrementalAuthorization();
    }

}
