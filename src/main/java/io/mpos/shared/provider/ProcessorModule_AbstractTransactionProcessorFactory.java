/*
 * Dagger Factory for TransactionProcessor that delegates to
 * ProcessorModule.abstractTransactionProcessor, fed with a DefaultProvider and a
 * DefaultTransaction from injected providers. A null result from the module is rejected through
 * Preconditions.
 */
package io.mpos.shared.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.transactions.DefaultTransaction;

import javax.inject.Provider;

public final class ProcessorModule_AbstractTransactionProcessorFactory implements Factory<TransactionProcessor> {
  private final ProcessorModule module;
  private final Provider<DefaultProvider> defaultProvider;
  private final Provider<DefaultTransaction> transactionProvider;

  public ProcessorModule_AbstractTransactionProcessorFactory(ProcessorModule module, Provider<DefaultProvider> defaultProvider, Provider<DefaultTransaction> transactionProvider) {  
    this.module = module;
    this.defaultProvider = defaultProvider;
    this.transactionProvider = transactionProvider;
  }

  @Override
  public TransactionProcessor get() {  
    // Every call pulls fresh values from both providers and invokes the module again. Nothing is
    // cached here, so any scoping must be applied outside this factory.
    return Preconditions.checkNotNullFromProvides(module.abstractTransactionProcessor(defaultProvider.get(), transactionProvider.get()));  
  }

  public static ProcessorModule_AbstractTransactionProcessorFactory create(ProcessorModule module, Provider<DefaultProvider> defaultProvider, Provider<DefaultTransaction> transactionProvider) {  
    return new ProcessorModule_AbstractTransactionProcessorFactory(module, defaultProvider, transactionProvider);  
  }

  /** Proxies {@link ProcessorModule#abstractTransactionProcessor(DefaultProvider, DefaultTransaction)}. */
  public static TransactionProcessor abstractTransactionProcessor(ProcessorModule instance, DefaultProvider defaultProvider, DefaultTransaction transaction) {
    // Lets callers that already hold the dependencies get the same null-checked result without
    // going through providers.
    return Preconditions.checkNotNullFromProvides(instance.abstractTransactionProcessor(defaultProvider, transaction));
  }
}
