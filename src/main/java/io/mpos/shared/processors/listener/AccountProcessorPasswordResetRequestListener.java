package io.mpos.shared.processors.listener;

import io.mpos.errors.MposError;

/**
 * Outcome of a password reset request.
 */
public interface AccountProcessorPasswordResetRequestListener {

    /**
     * Carries no data; it only reports that the request went through.
     */
    void success();

    void failure(MposError error);
}
