/*
 * Supplies a VoidQueue by resolving a ForceVoidTransactionServiceFactory when get is called and
 * passing it to the module's voidQueue method. Construction and create only store references, so
 * the service factory is not created until get runs. The null check on the module's result lives
 * in the static helper, so a direct call to it is checked just as get is.
 */
package io.mpos.shared.provider.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory;
import io.mpos.shared.processors.payworks.VoidQueue;

import javax.inject.Provider;

public final class VoidQueueModule_VoidQueueFactory implements Factory<VoidQueue> {
  private final VoidQueueModule module;

  private final Provider<ForceVoidTransactionServiceFactory> serviceFactoryProvider;

  public VoidQueueModule_VoidQueueFactory(VoidQueueModule module,
      Provider<ForceVoidTransactionServiceFactory> serviceFactoryProvider) {
    this.module = module;
    this.serviceFactoryProvider = serviceFactoryProvider;
  }

  public static VoidQueueModule_VoidQueueFactory create(VoidQueueModule module,
      Provider<ForceVoidTransactionServiceFactory> serviceFactoryProvider) {
    return new VoidQueueModule_VoidQueueFactory(module, serviceFactoryProvider);
  }

  /**
   * Callable directly with a ready service factory; throws if the module returns null.
   */
  public static VoidQueue voidQueue(VoidQueueModule instance,
      ForceVoidTransactionServiceFactory serviceFactory) {
    return Preconditions.checkNotNullFromProvides(instance.voidQueue(serviceFactory));
  }

  @Override
  public VoidQueue get() {
    return voidQueue(module, serviceFactoryProvider.get());
  }
}
