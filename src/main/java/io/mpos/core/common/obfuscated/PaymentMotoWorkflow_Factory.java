/*
 * Builds PaymentMotoWorkflow objects for Dagger. The factory holds one javax.inject.Provider per
 * constructor argument, and on each get it asks every provider for a value and passes the eight
 * values, in a fixed order, to the workflow constructor. The static createService path lets a
 * caller that already holds the dependencies build a workflow directly, and create wraps a set of
 * providers in a new factory.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

/**
 * Implements Dagger's Factory, so the dependency graph can use it as the Provider of
 * PaymentMotoWorkflow.
 */
public final class PaymentMotoWorkflow_Factory implements Factory<io.mpos.core.common.obfuscated.PaymentMotoWorkflow> {
  /**
   * Each field stores a provider rather than a value, so dependencies are resolved every time an
   * instance is built, not once when the factory is made.
   */
  private final javax.inject.Provider<io.mpos.shared.processors.TransactionProcessor> processorProvider;

  private final javax.inject.Provider<io.mpos.shared.provider.configuration.Configuration> configurationProvider;

  private final javax.inject.Provider<java.util.Locale> localeProvider;

  private final javax.inject.Provider<io.mpos.shared.transactions.DefaultTransaction> transactionProvider;

  private final javax.inject.Provider<io.mpos.core.common.obfuscated.TransactionStateFactory> stateFactoryProvider;

  private final javax.inject.Provider<io.mpos.shared.helper.Profiler> profilerProvider;

  private final javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryOperations> dispatcherProvider;

  private final javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryDisplay> loggerProvider;

  /**
   * The constructor only stores the providers and calls none of them, so creating the factory
   * resolves no dependency.
   */
  public PaymentMotoWorkflow_Factory(javax.inject.Provider<io.mpos.shared.processors.TransactionProcessor> processorProvider, javax.inject.Provider<io.mpos.shared.provider.configuration.Configuration> configurationProvider, javax.inject.Provider<java.util.Locale> localeProvider, javax.inject.Provider<io.mpos.shared.transactions.DefaultTransaction> transactionProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.TransactionStateFactory> stateFactoryProvider, javax.inject.Provider<io.mpos.shared.helper.Profiler> profilerProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryOperations> dispatcherProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryDisplay> loggerProvider) {
    this.processorProvider = processorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.stateFactoryProvider = stateFactoryProvider;
    this.profilerProvider = profilerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.loggerProvider = loggerProvider;
  }

  /**
   * Arguments are passed positionally, in the same order the PaymentMotoWorkflow constructor takes
   * them; any change to that constructor's parameter order must be mirrored here.
   */
  public static io.mpos.core.common.obfuscated.PaymentMotoWorkflow createService(
      io.mpos.shared.processors.TransactionProcessor processor, 
      io.mpos.shared.provider.configuration.Configuration configuration, 
      java.util.Locale locale, 
      io.mpos.shared.transactions.DefaultTransaction transaction, 
      io.mpos.core.common.obfuscated.TransactionStateFactory stateFactory, 
      io.mpos.shared.helper.Profiler profiler, 
      io.mpos.core.common.obfuscated.PaymentAccessoryOperations dispatcher, 
      io.mpos.core.common.obfuscated.PaymentAccessoryDisplay logger) {
    return new io.mpos.core.common.obfuscated.PaymentMotoWorkflow(
    processor, 
    configuration, 
    locale, 
    transaction, 
    stateFactory, 
    profiler, 
    dispatcher, 
    logger);
  }

  /**
   * Static entry point equivalent to the constructor, taking the providers in the same order.
   */
  public static PaymentMotoWorkflow_Factory create(javax.inject.Provider<io.mpos.shared.processors.TransactionProcessor> processorProvider, javax.inject.Provider<io.mpos.shared.provider.configuration.Configuration> configurationProvider, javax.inject.Provider<java.util.Locale> localeProvider, javax.inject.Provider<io.mpos.shared.transactions.DefaultTransaction> transactionProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.TransactionStateFactory> stateFactoryProvider, javax.inject.Provider<io.mpos.shared.helper.Profiler> profilerProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryOperations> dispatcherProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryDisplay> loggerProvider) {
    return new PaymentMotoWorkflow_Factory(processorProvider, configurationProvider, localeProvider, transactionProvider, stateFactoryProvider, profilerProvider, dispatcherProvider, loggerProvider);
  }

  public io.mpos.core.common.obfuscated.PaymentMotoWorkflow createInstance() {
    // Calls all eight providers in field order and then builds a fresh workflow. Nothing is
    // cached, so two calls yield two distinct workflow objects, each holding whatever the
    // providers returned at that moment.
    return createService(processorProvider.get(), configurationProvider.get(), localeProvider.get(), transactionProvider.get(), stateFactoryProvider.get(), profilerProvider.get(), dispatcherProvider.get(), loggerProvider.get());
  }

  @Override
  public io.mpos.core.common.obfuscated.PaymentMotoWorkflow get() {
    // Provider entry point; it delegates to createInstance, so both paths build workflows the same
    // way.
    return createInstance();
  }
}
