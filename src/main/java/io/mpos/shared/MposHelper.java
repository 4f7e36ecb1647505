/*
 * Keeps one process-wide Provider in a static field and returns a new
 * DefaultProviderOptionsFactory on each call. setSharedProvider rejects null, so
 * clearSharedProvider is the only way to empty the field again.
 */
package io.mpos.shared;

import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptionsFactory;
import io.mpos.shared.provider.DefaultProviderOptionsFactory;

public class MposHelper {

    private static Provider sharedProvider;

    public static void clearSharedProvider() {
        sharedProvider = null;
    }


    public static ProviderOptionsFactory getProviderOptionsFactory() {
        return new DefaultProviderOptionsFactory();
    }

    /**
     * Returns null until setSharedProvider has been called, and again after clearSharedProvider.
     */
    public static Provider getSharedProvider() {
        return sharedProvider;
    }

    public static void setSharedProvider(Provider provider) throws IllegalArgumentException {
        if (provider == null) {
            throw new IllegalArgumentException("The sharedProvider reference must not be null");
        }
        sharedProvider = provider;
    }
}
