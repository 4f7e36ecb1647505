/*
 * Dagger factory for ProviderModeUrls. The factory itself is one shared instance, while every get
 * or createUrls call returns a new ProviderModeUrls.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

@SuppressWarnings("unchecked")
public final class ProviderModeUrlsFactory implements Factory {

    /**
     * No caching: each call constructs a fresh object.
     */
    public ProviderModeUrls createUrls() {
        return newProviderModeUrls();
    }

    @Override
    public Object get() {
        return createUrls();
    }

    public static ProviderModeUrlsFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static ProviderModeUrls newProviderModeUrls() {
        return new ProviderModeUrls();
    }

    // Lazily initialized singleton holder.
    private static final class InstanceHolder {
        private static final ProviderModeUrlsFactory INSTANCE = new ProviderModeUrlsFactory();
    }
}
