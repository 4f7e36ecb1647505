package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

/**
 * Outcome of one asynchronous operation: exactly one of the two methods is called.
 */
public interface ResultCallback2<T> {

    void onSuccess(T result);

    /**
     * The error is the only payload; no partial result comes with a failure.
     */
    void onFailure(MposError error);
}
