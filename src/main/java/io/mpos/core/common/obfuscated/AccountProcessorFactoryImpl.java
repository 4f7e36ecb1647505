/*
 * Adapts AccountProcessorProvider to the ProviderFactory interface, so a PayworksAccountProcessor
 * is built per ProviderMode; create wraps one instance in a Dagger InstanceFactory, which hands
 * back that same instance on every get.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.InstanceFactory;

import io.mpos.provider.ProviderMode;

import javax.inject.Provider;

public final class AccountProcessorFactoryImpl implements ProviderFactory {

    private final AccountProcessorProvider factory;

    AccountProcessorFactoryImpl(final AccountProcessorProvider factory) {
        this.factory = factory;
    }

    public static Provider<ProviderFactory> create(AccountProcessorProvider factory) {
        return InstanceFactory.create(new AccountProcessorFactoryImpl(factory));
    }

    @Override
    public PayworksAccountProcessor create(final ProviderMode mode) {
        return factory.get(mode);
    }
}
