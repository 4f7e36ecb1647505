package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

/**
 * {@link StringResultListener} receives string results with callbacks for success and failure.
 * Success returns the string result. Failure returns the string and an error.
 */
public interface StringResultListener {
    /**
     * Receives the resulting string on success.
     */
    void success(String value);

    /**
     * The value is passed even on failure and may be partial.
     */
    void failure(String value, MposError error);
}
