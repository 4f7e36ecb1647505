/*
 * Abstract base that holds the provider for the operation classes built on top of it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.provider.Provider;

public abstract class ProviderBase {

    protected Provider provider;

    public ProviderBase(Provider provider) {
        this.provider = provider;
    }

}
