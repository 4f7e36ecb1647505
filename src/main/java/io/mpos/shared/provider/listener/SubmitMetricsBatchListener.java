package io.mpos.shared.provider.listener;

import io.mpos.errors.MposError;

/**
 * Called once a metrics batch submission has ended; the error is null on success.
 */
public interface SubmitMetricsBatchListener {

    /**
     * Callers tell success from failure only by testing the error for null.
     */
    void onSubmitMetricsBatchCompleted(MposError error);
}
