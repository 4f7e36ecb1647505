/*
 * Adapts an OfflineStartFactory to the OfflineAccessoryUpdateFactory interface by forwarding each
 * accessory to the delegate's get.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.InstanceFactory;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import javax.inject.Provider;

public final class WorkflowModuleProvider implements OfflineAccessoryUpdateFactory {
    private final OfflineStartFactory delegate;

    WorkflowModuleProvider(OfflineStartFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Wraps a single adapter in a Dagger instance provider, which hands out that same adapter on
     * every get.
     */
    public static Provider<OfflineAccessoryUpdateFactory> create(OfflineStartFactory delegate) {
        return InstanceFactory.create(new WorkflowModuleProvider(delegate));
    }

    @Override
    public OfflineAccessoryUpdateCheck create(AbstractPaymentAccessory abstractPaymentAccessory) {
        return this.delegate.get(abstractPaymentAccessory);
    }
}
