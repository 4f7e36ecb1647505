/*
 * Injection factory for AccessoryProcessFactory. It holds one Provider for each constructor
 * dependency. On every get it pulls a value from all five providers in constructor order and
 * builds a new AccessoryProcessFactory. Nothing is cached here, so whether instances are reused
 * depends on how the providers themselves are scoped.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccessoryProcessFactoryProvider implements Factory<AccessoryProcessFactory> {
    /**
     * The provider fields are named after the AccessoryProcessFactory fields they feed, not after
     * their types; for example startFactoryProvider supplies an OfflineAccessoryUpdateFactory.
     */
    private final Provider<OfflineAccessoryUpdateFactory> startFactoryProvider;

    private final Provider<AccessoryUpdateCheckWorkflowFactory> abortFactoryProvider;

    private final Provider<AccessoryUpdateDelegateWorkflowFactory> challengeFactoryProvider;

    private final Provider<PaymentWorkflowFactory> authenticationFactoryProvider;

    private final Provider<PaymentAccessoryWorkflowFactory> completionFactoryProvider;

    public AccessoryProcessFactoryProvider(Provider<OfflineAccessoryUpdateFactory> startFactoryProvider, Provider<AccessoryUpdateCheckWorkflowFactory> abortFactoryProvider, Provider<AccessoryUpdateDelegateWorkflowFactory> challengeFactoryProvider, Provider<PaymentWorkflowFactory> authenticationFactoryProvider, Provider<PaymentAccessoryWorkflowFactory> completionFactoryProvider) {
        this.startFactoryProvider = startFactoryProvider;
        this.abortFactoryProvider = abortFactoryProvider;
        this.challengeFactoryProvider = challengeFactoryProvider;
        this.authenticationFactoryProvider = authenticationFactoryProvider;
        this.completionFactoryProvider = completionFactoryProvider;
    }

    @Override
    public AccessoryProcessFactory get() {
        // No memoization: two get calls produce two distinct AccessoryProcessFactory objects.
        return provideInstance();
    }

    public AccessoryProcessFactory provideInstance() {
        // All five providers are resolved eagerly, in the order start, abort, challenge,
        // authentication, completion. If any of them throws, no factory is built.
        return newAccessoryProcessFactory(this.startFactoryProvider.get(), this.abortFactoryProvider.get(), this.challengeFactoryProvider.get(), this.authenticationFactoryProvider.get(), this.completionFactoryProvider.get());
    }

    /**
     * Only stores the providers; none of them is invoked until get is called.
     */
    public static AccessoryProcessFactoryProvider create(Provider<OfflineAccessoryUpdateFactory> startFactoryProvider, Provider<AccessoryUpdateCheckWorkflowFactory> abortFactoryProvider, Provider<AccessoryUpdateDelegateWorkflowFactory> challengeFactoryProvider, Provider<PaymentWorkflowFactory> authenticationFactoryProvider, Provider<PaymentAccessoryWorkflowFactory> completionFactoryProvider) {
        return new AccessoryProcessFactoryProvider(startFactoryProvider, abortFactoryProvider, challengeFactoryProvider, authenticationFactoryProvider, completionFactoryProvider);
    }

    /**
     * Bypasses the providers; the caller supplies ready dependencies in constructor order.
     */
    public static AccessoryProcessFactory newAccessoryProcessFactory(OfflineAccessoryUpdateFactory startFactory, AccessoryUpdateCheckWorkflowFactory abortFactory, AccessoryUpdateDelegateWorkflowFactory challengeFactory, PaymentWorkflowFactory authenticationFactory, PaymentAccessoryWorkflowFactory completionFactory) {
        return new AccessoryProcessFactory(startFactory, abortFactory, challengeFactory, authenticationFactory, completionFactory);
    }
}
