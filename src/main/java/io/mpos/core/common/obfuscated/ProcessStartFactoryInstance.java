/*
 * Exposes a single adapter instance through an InstanceFactory, so it can be injected wherever an
 * AccessoryUpdateCheckWorkflowFactory is required.
 */
package io.mpos.core.common.obfuscated;

import dagger.internal.InstanceFactory;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

import javax.inject.Provider;

/**
 * Adapts AccessoryUpdateCheckWorkflow_Factory to AccessoryUpdateCheckWorkflowFactory by forwarding create to
 * createWorkflow.
 */
public final class ProcessStartFactoryInstance implements AccessoryUpdateCheckWorkflowFactory {
    private final AccessoryUpdateCheckWorkflow_Factory module;
    
    ProcessStartFactoryInstance(AccessoryUpdateCheckWorkflow_Factory module) {
        this.module = module;
    }
    
    /**
     * The returned provider always hands back the same adapter object. The workflow comes from
     * module.createWorkflow on every create call.
     */
    public static Provider<AccessoryUpdateCheckWorkflowFactory> provide(AccessoryUpdateCheckWorkflow_Factory module) {
        return InstanceFactory.create(new ProcessStartFactoryInstance(module));
    }
    
    @Override
    public AccessoryUpdateCheckWorkflow create(
            AccessoryOperations request,
            AbstractPaymentAccessory accessory) {
        return module.createWorkflow(request, accessory);
    }
}
