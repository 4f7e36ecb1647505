package io.mpos.shared.processors.listener;

import io.mpos.errors.MposError;

/**
 * Outcome of a merchant login: the merchant's identifier and secret key, or an error.
 */
public interface AccountProcessorLoginListener {

    /**
     * failure receives neither value, so credentials come only from here.
     */
    void success(String merchantIdentifier, String merchantSecret);

    void failure(MposError error);
}
