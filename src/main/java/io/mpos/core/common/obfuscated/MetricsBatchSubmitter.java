/*
 * Uploads locally stored backend metrics in pages of up to ten and reports one final result to the
 * SubmitMetricsBatchListener. start runs the first query on a Bolts background task. After that
 * the work is a chain of callbacks: query a page, submit it, remove it from storage, then query
 * again. The chain ends with a null error when a query returns an empty list or fails with
 * TRANSACTION_REFERENCE_NOT_FOUND. Any other failure ends it with that error.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;
import io.mpos.shared.provider.listener.SubmitMetricsBatchListener;

import java.util.List;

public class MetricsBatchSubmitter {

    private final OnlineTransactionProcessor processor;

    private final MetricsStorage repository;

    private final SubmitMetricsBatchListener listener;

    /**
     * The page currently being submitted; it is replaced after each successful, non-empty query.
     */
    private List<BackendMetricsDTO> metrics;

    public MetricsBatchSubmitter(OnlineTransactionProcessor processor, MetricsStorage repository, SubmitMetricsBatchListener listener) {
        this.processor = processor;
        this.repository = repository;
        this.listener = listener;
    }

    /**
     * Only sees exceptions thrown inside the background call; errors delivered to the repository
     * and processor callbacks reach handleError directly.
     */
    private Void handleTaskResult(Task<Void> task) throws Exception {
        if (task.isCancelled() || task.isFaulted()) {
            handleError(new DefaultMposError(task.getError()));
        }

        return null;
    }

    /**
     * Uses the same (0, 10) arguments as queryMetrics, so it matches the page that was just read.
     */
    private void loadBatch(ResultCallback2<Void> callback) {
        repository.deleteMetrics(0, 10, callback);
    }

    private void handleError(MposError error) {
        // SERVER_UNAVAILABLE and SERVER_TIMEOUT leave the page in storage for a later run. Any
        // other error removes the page so it is not submitted again, and the outcome of that
        // removal is ignored.
        if (!isRetryableError(error.getErrorType())) {
            loadBatch(new ResultCallback2<Void>() {
                @Override
                public void onSuccess(Void result) {
                    //do nothing
                }

                @Override
                public void onFailure(MposError mposError) {
                    //do nothing
                }
            });
        }

        // Reached for every error, retryable or not, and the empty removal callbacks mean the
        // listener is not held back by the removal.
        listener.onSubmitMetricsBatchCompleted(error);
    }

    private boolean isRetryableError(ErrorType errorType) {
        return (errorType == ErrorType.SERVER_UNAVAILABLE
                || errorType == ErrorType.SERVER_TIMEOUT);
    }

    private void loadMetrics() {
        repository.queryMetrics(0, 10, new ResultCallback2<List<BackendMetricsDTO>>() {
            @Override
            public void onSuccess(List<BackendMetricsDTO> metricsDTOs) {
                // An empty page means there is nothing left to send, so the run ends with a null
                // error.
                if (metricsDTOs.isEmpty()) {
                    finish();
                    return;
                }

                metrics = metricsDTOs;

                submitMetrics();
            }

            @Override
            public void onFailure(MposError mposError) {
                if (ErrorType.TRANSACTION_REFERENCE_NOT_FOUND == mposError.getErrorType()) {
                    finish();
                } else {
                    handleError(mposError);
                }
            }
        });
    }

    private void submitMetrics() {
        processor.submitTransactionMetrics(metrics, new GenericOperationSuccessFailureListener() {
            public void onSubmitSuccess() {
                // The next query runs only after the removal succeeds; a failed removal ends the
                // run with that error.
                loadBatch(new ResultCallback2<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        loadMetrics();
                    }

                    @Override
                    public void onFailure(MposError mposError) {
                        handleError(mposError);
                    }
                });
            }

            public void onSubmitFailure(MposError mposError) {
                handleError(mposError);
            }

            // The generic listener callbacks are routed to onSubmitSuccess and onSubmitFailure,
            // and their Object arguments are ignored.
            @Override
            public void onOperationSuccess(Object object, Object object2) {
                onSubmitSuccess();
            }

            @Override
            public void onOperationFailure(Object object, MposError mposError) {
                onSubmitFailure(mposError);
            }
        });
    }

    private void finish() {
        listener.onSubmitMetricsBatchCompleted(null);
    }

    private Void loadMetricsTask() throws Exception {
        loadMetrics();

        return null;
    }

    public void start() {
        Task.callInBackground(this::loadMetricsTask).continueWith(this::handleTaskResult);
    }
}
