/*
 * Runs one submission of the offline transaction batch. start resets the profiler and begins a
 * measurement, then asks the provider to submit the batch. The provider's result is wrapped into a
 * details object and handed to the process listener through the platform event dispatcher.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.listener.SubmitTransactionsBatchListener;
import io.mpos.transactionprovider.SubmitTransactionsBatchProcess;
import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessDetails;
import io.mpos.transactionprovider.offline.SubmitTransactionsBatchProcessListener;

import java.util.List;

public class OfflineSubmitTransactionsBatchProcess implements SubmitTransactionsBatchProcess {

    /**
     * Bound to onBatchResult, so the provider's batch callback feeds straight into completion
     * dispatch.
     */
    private SubmitTransactionsBatchListener batchListener = this::onBatchResult;
    private final DefaultProvider defaultProvider;
    private final SubmitTransactionsBatchProcessListener listener;
    private final EventDispatcher eventDispatcher;
    private final Profiler profiler;

    public OfflineSubmitTransactionsBatchProcess(Provider provider, SubmitTransactionsBatchProcessListener listener, Profiler profiler) {
        this.defaultProvider = (DefaultProvider) provider;
        this.listener = listener;
        this.eventDispatcher = defaultProvider.getPlatformToolkit().getEventDispatcher();
        this.profiler = profiler;
    }

    /**
     * The raw list is passed on unchecked, and the details object later reads its elements as
     * SubmittedTransaction. Both the list and the error are kept as given.
     */
    private void onBatchResult(List transactions, MposError error) {
        dispatchCompletion(new SubmitTransactionsBatchProcessDetailsImpl(transactions, error));
    }

    private void dispatchCompletion(final SubmitTransactionsBatchProcessDetails details) {
        eventDispatcher.fire(() -> notifyCompleted(details));
    }

    private void submitBatch() {
        defaultProvider.submitTransactionsBatch(batchListener);
    }

    private void notifyCompleted(SubmitTransactionsBatchProcessDetails details) {
        listener.onCompleted(details);
    }

    public void start() {
        // Profiling is reset before the measurement begins, so this run is measured on its own.
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_SUBMIT_TRANSACTIONS_PROCESS, "submitting transaction using process DefaultSubmitTransactionsBatchProcess");
        submitBatch();
    }
}
