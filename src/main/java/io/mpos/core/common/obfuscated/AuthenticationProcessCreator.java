/*
 * Builds AuthenticationProcess instances by combining the caller's operations and accessory with a
 * TransactionStateFactory and a Profiler pulled from providers. Each createAuthentication call
 * resolves both providers and constructs a new process.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;

import javax.inject.Provider;

public final class AuthenticationProcessCreator {
    private final Provider<TransactionStateFactory> dependencyProvider;
    private final Provider<Profiler> profilerProvider;
    
    public AuthenticationProcessCreator(
            Provider<TransactionStateFactory> dependencyProvider, Provider<Profiler> profilerProvider) {
        this.dependencyProvider = dependencyProvider;
        this.profilerProvider = profilerProvider;
    }
    
    public static AuthenticationProcessCreator create(
            Provider<TransactionStateFactory> dependencyProvider, Provider<Profiler> profilerProvider) {
        return new AuthenticationProcessCreator(dependencyProvider, profilerProvider);
    }
    
    /**
     * Static path that takes every dependency directly; createAuthentication goes through it.
     */
    public static AuthenticationProcess newProvideCreator(
            AccessoryOperations request,
            AbstractPaymentAccessory accessory,
            TransactionStateFactory transactionStateFactory,
            Profiler profiler) {
        return new AuthenticationProcess(request, accessory, transactionStateFactory, profiler);
    }

    public AuthenticationProcess createAuthentication(
            AccessoryOperations request,
            AbstractPaymentAccessory accessory) {
        // Both providers are queried on every call, so their scoping decides whether processes
        // share a TransactionStateFactory and Profiler.
        return newProvideCreator(request, accessory, this.dependencyProvider.get(), this.profilerProvider.get());
    }
}
