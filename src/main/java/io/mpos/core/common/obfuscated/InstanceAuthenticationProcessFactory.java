/*
 * Adapts AuthenticationProcessCreator to PaymentWorkflowFactory, so that
 * AccessoryProcessFactory.createAuthentication can obtain new processes through it.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.InstanceFactory;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import javax.inject.Provider;

public final class InstanceAuthenticationProcessFactory implements PaymentWorkflowFactory {
  private final AuthenticationProcessCreator creator;

  InstanceAuthenticationProcessFactory(AuthenticationProcessCreator creator) {
    this.creator = creator;
  }

  public static Provider<PaymentWorkflowFactory> provide(AuthenticationProcessCreator creator) {
    // InstanceFactory wraps one adapter, so every get on the returned provider yields that same
    // adapter object.
    return InstanceFactory.create(new InstanceAuthenticationProcessFactory(creator));
  }

  @Override
  public AuthenticationProcess create(AccessoryOperations operations, AbstractPaymentAccessory accessory) {
    return creator.createAuthentication(operations, accessory);
  }
}
