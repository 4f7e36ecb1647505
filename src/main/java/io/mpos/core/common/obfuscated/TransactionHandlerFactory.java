/*
 * Builds MagstripeRefundWorkflow objects that need one value known only at call time: the
 * MagstripeWrapperProvider passed to get. The ten dependencies fixed at wiring time are held as
 * javax.inject.Provider fields and resolved on every get. They are then merged with the runtime
 * argument and passed, in constructor order, to the workflow. Because get takes a parameter, the
 * class does not implement Dagger's Factory interface; it acts as a factory object whose get is
 * called with that argument.
 */
package io.mpos.core.common.obfuscated;

/**
 * Holds only final provider fields and no per-call state, so one instance can serve many get
 * calls.
 */
public final class TransactionHandlerFactory {
  private final javax.inject.Provider<io.mpos.shared.processors.TransactionProcessor> processorProvider;

  private final javax.inject.Provider<io.mpos.shared.provider.configuration.Configuration> configurationProvider;

  private final javax.inject.Provider<java.util.Locale> localeProvider;

  private final javax.inject.Provider<io.mpos.shared.transactions.DefaultTransaction> transactionProvider;

  private final javax.inject.Provider<io.mpos.core.common.obfuscated.TransactionStateFactory> stateFactoryProvider;

  /**
   * This field and auxDispatcherProvider share the type PaymentAccessoryOperations, so only their
   * position tells them apart. Swapping them in a constructor or call would still compile but give
   * each workflow slot the other object.
   */
  private final javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryOperations> dispatcherProvider;

  private final javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentSchemeResolver> schemeResolverProvider;

  private final javax.inject.Provider<io.mpos.shared.helper.Profiler> profilerProvider;

  private final javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryOperations> auxDispatcherProvider;

  private final javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryDisplay> loggerProvider;

  /**
   * Stores the providers without calling any of them. The two PaymentAccessoryOperations providers
   * sit in sixth and ninth place, and that order must match create and the field assignments.
   */
  public TransactionHandlerFactory(javax.inject.Provider<io.mpos.shared.processors.TransactionProcessor> processorProvider, javax.inject.Provider<io.mpos.shared.provider.configuration.Configuration> configurationProvider, javax.inject.Provider<java.util.Locale> localeProvider, javax.inject.Provider<io.mpos.shared.transactions.DefaultTransaction> transactionProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.TransactionStateFactory> stateFactoryProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryOperations> dispatcherProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentSchemeResolver> schemeResolverProvider, javax.inject.Provider<io.mpos.shared.helper.Profiler> profilerProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryOperations> auxDispatcherProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryDisplay> loggerProvider) {
    this.processorProvider = processorProvider;
    this.configurationProvider = configurationProvider;
    this.localeProvider = localeProvider;
    this.transactionProvider = transactionProvider;
    this.stateFactoryProvider = stateFactoryProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.schemeResolverProvider = schemeResolverProvider;
    this.profilerProvider = profilerProvider;
    this.auxDispatcherProvider = auxDispatcherProvider;
    this.loggerProvider = loggerProvider;
  }

  /**
   * The runtime magstripeWrapperProvider sits between schemeResolver and profiler, because that is
   * the order the MagstripeRefundWorkflow constructor expects.
   */
  public static io.mpos.core.common.obfuscated.MagstripeRefundWorkflow createHandler(
      io.mpos.shared.processors.TransactionProcessor processor, 
      io.mpos.shared.provider.configuration.Configuration configuration, 
      java.util.Locale locale, 
      io.mpos.shared.transactions.DefaultTransaction transaction, 
      io.mpos.core.common.obfuscated.TransactionStateFactory stateFactory, 
      io.mpos.core.common.obfuscated.PaymentAccessoryOperations dispatcher, 
      io.mpos.core.common.obfuscated.PaymentSchemeResolver schemeResolver, 
      io.mpos.core.common.obfuscated.MagstripeRefundWorkflow.MagstripeWrapperProvider magstripeWrapperProvider, 
      io.mpos.shared.helper.Profiler profiler, 
      io.mpos.core.common.obfuscated.PaymentAccessoryOperations auxDispatcher, 
      io.mpos.core.common.obfuscated.PaymentAccessoryDisplay logger) {
    // A new workflow is built on each call, and the method keeps no reference to it.
    return new io.mpos.core.common.obfuscated.MagstripeRefundWorkflow(
    processor, 
    configuration, 
    locale, 
    transaction, 
    stateFactory, 
    dispatcher, 
    schemeResolver, 
    magstripeWrapperProvider, 
    profiler, 
    auxDispatcher, 
    logger);
  }

  /**
   * Static counterpart of the constructor, taking the same ten providers in the same order.
   */
  public static TransactionHandlerFactory create(javax.inject.Provider<io.mpos.shared.processors.TransactionProcessor> processorProvider, javax.inject.Provider<io.mpos.shared.provider.configuration.Configuration> configurationProvider, javax.inject.Provider<java.util.Locale> localeProvider, javax.inject.Provider<io.mpos.shared.transactions.DefaultTransaction> transactionProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.TransactionStateFactory> stateFactoryProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryOperations> dispatcherProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentSchemeResolver> schemeResolverProvider, javax.inject.Provider<io.mpos.shared.helper.Profiler> profilerProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryOperations> auxDispatcherProvider, javax.inject.Provider<io.mpos.core.common.obfuscated.PaymentAccessoryDisplay> loggerProvider) {
    return new TransactionHandlerFactory(processorProvider, configurationProvider, localeProvider, transactionProvider, stateFactoryProvider, dispatcherProvider, schemeResolverProvider, profilerProvider, auxDispatcherProvider, loggerProvider);
  }

  /**
   * Example: the calls get(a) and get(b) build two separate workflows, the first wired to a and
   * the second to b. Each workflow receives freshly requested values from all ten providers.
   */
  public io.mpos.core.common.obfuscated.MagstripeRefundWorkflow get(io.mpos.core.common.obfuscated.MagstripeRefundWorkflow.MagstripeWrapperProvider magstripeWrapperProvider) {
    // Java evaluates arguments left to right, so the providers are queried in that order, and any
    // side effect of one provider happens before the next is asked.
    return createHandler(processorProvider.get(), configurationProvider.get(), localeProvider.get(), transactionProvider.get(), stateFactoryProvider.get(), dispatcherProvider.get(), schemeResolverProvider.get(), magstripeWrapperProvider, profilerProvider.get(), auxDispatcherProvider.get(), loggerProvider.get());
  }
}
