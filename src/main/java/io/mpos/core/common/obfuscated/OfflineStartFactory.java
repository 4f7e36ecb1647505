/*
 * Dependency-injection factory that builds OfflineAccessoryUpdateCheck objects. Four javax.inject
 * providers supply the offline configuration, the TransactionStateFactory, the Profiler and the
 * display helper. The accessory is passed in on each call to get. The static create builds a check
 * straight from ready values, and createFactory wraps a set of providers in a new factory.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.configuration.OfflineConfiguration;

public final class OfflineStartFactory {

    private final javax.inject.Provider<OfflineConfiguration> configurationProvider;

    private final javax.inject.Provider<TransactionStateFactory> stateFactoryProvider;

    private final javax.inject.Provider<Profiler> profilerProvider;

    /**
     * Supplies the PaymentAccessoryDisplay passed as the last argument of each check.
     */
    private final javax.inject.Provider<PaymentAccessoryDisplay> helperProvider;

    public OfflineStartFactory(
            javax.inject.Provider<OfflineConfiguration> configurationProvider,
            javax.inject.Provider<TransactionStateFactory> stateFactoryProvider,
            javax.inject.Provider<Profiler> profilerProvider,
            javax.inject.Provider<PaymentAccessoryDisplay> helperProvider) {
        this.configurationProvider = configurationProvider;
        this.stateFactoryProvider = stateFactoryProvider;
        this.profilerProvider = profilerProvider;
        this.helperProvider = helperProvider;
    }

    /**
     * Used by get, and callable without a factory instance when all values are already at hand.
     */
    public static OfflineAccessoryUpdateCheck create(OfflineConfiguration configuration, AbstractPaymentAccessory accessory, TransactionStateFactory stateFactory, Profiler profiler, PaymentAccessoryDisplay helper) {
        return new OfflineAccessoryUpdateCheck(configuration, accessory, stateFactory, profiler, helper);
    }

    public static OfflineStartFactory createFactory(
            javax.inject.Provider<OfflineConfiguration> configurationProvider,
            javax.inject.Provider<TransactionStateFactory> stateFactoryProvider,
            javax.inject.Provider<Profiler> profilerProvider,
            javax.inject.Provider<PaymentAccessoryDisplay> helperProvider) {
        return new OfflineStartFactory(configurationProvider, stateFactoryProvider, profilerProvider, helperProvider);
    }

    /**
     * Every provider is called again on each invocation, so whether two checks share a
     * configuration, state factory or profiler depends on how those providers are scoped.
     */
    public OfflineAccessoryUpdateCheck get(AbstractPaymentAccessory accessory) {
        return create(configurationProvider.get(), accessory, stateFactoryProvider.get(), profilerProvider.get(), helperProvider.get());
    }
}
