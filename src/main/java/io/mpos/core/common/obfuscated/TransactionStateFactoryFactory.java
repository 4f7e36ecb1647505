/*
 * Dagger factory that produces a TransactionStateFactory from a Profiler provider. get calls the
 * provider and builds a new TransactionStateFactory on every call, so any sharing comes from how
 * the caller holds the result.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;

public final class TransactionStateFactoryFactory implements dagger.internal.Factory {

    private final javax.inject.Provider<Profiler> profilerProvider;

    public TransactionStateFactoryFactory(javax.inject.Provider<Profiler> profilerProvider) {
        this.profilerProvider = profilerProvider;
    }

    /**
     * Builds a factory straight from a ready Profiler, without going through a provider.
     */
    public static TransactionStateFactory create(Profiler profiler) {
        return new TransactionStateFactory(profiler);
    }

    public static TransactionStateFactoryFactory create(javax.inject.Provider<Profiler> profilerProvider) {
        return new TransactionStateFactoryFactory(profilerProvider);
    }

    public TransactionStateFactory createTransactionStateFactory() {
        return create(profilerProvider.get());
    }

    @Override
    public Object get() {
        return createTransactionStateFactory();
    }
}
