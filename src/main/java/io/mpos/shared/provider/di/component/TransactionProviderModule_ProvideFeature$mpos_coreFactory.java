/*
 * Builds the PaymentFeature from the module by feeding it a TerminalGateway and a
 * TerminalGateway2. get resolves both providers at call time and passes the results to the static
 * provideFeature$mpos_core. That method forwards them to the module and throws a
 * NullPointerException if the module returns null.
 */
package io.mpos.shared.provider.di.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.mpos.core.common.obfuscated.PaymentFeature;
import io.mpos.core.common.obfuscated.TerminalGateway;
import io.mpos.core.common.obfuscated.TerminalGateway2;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TransactionProviderModule_ProvideFeature$mpos_coreFactory implements Factory<PaymentFeature> {
  private final TransactionProviderModule module;

  // Supplies the serverGateway argument, while terminalGatewayProvider supplies the
  // terminalGateway argument. The two gateway types are distinct, so mixing them up fails to
  // compile instead of wiring the wrong object.
  private final Provider<TerminalGateway> serverGatewayProvider;

  private final Provider<TerminalGateway2> terminalGatewayProvider;

  public TransactionProviderModule_ProvideFeature$mpos_coreFactory(TransactionProviderModule module,
      Provider<TerminalGateway> serverGatewayProvider,
      Provider<TerminalGateway2> terminalGatewayProvider) {
    this.module = module;
    this.serverGatewayProvider = serverGatewayProvider;
    this.terminalGatewayProvider = terminalGatewayProvider;
  }

  // Both providers are asked again on every call and this factory keeps no result, so whether the
  // gateways are shared or new depends on the providers and the module.
  @Override
  public PaymentFeature get() {
    return provideFeature$mpos_core(module, serverGatewayProvider.get(), terminalGatewayProvider.get());
  }

  public static TransactionProviderModule_ProvideFeature$mpos_coreFactory create(
      TransactionProviderModule module, Provider<TerminalGateway> serverGatewayProvider,
      Provider<TerminalGateway2> terminalGatewayProvider) {
    return new TransactionProviderModule_ProvideFeature$mpos_coreFactory(module, serverGatewayProvider, terminalGatewayProvider);
  }

  public static PaymentFeature provideFeature$mpos_core(TransactionProviderModule instance,
      TerminalGateway serverGateway, TerminalGateway2 terminalGateway) {
    return Preconditions.checkNotNullFromProvides(instance.provideFeature$mpos_core(serverGateway, terminalGateway));
  }
}
