/*
 * Dagger assisted factory that builds PaymentChargeRefundWorkflow from caller-supplied interfaces
 * and quick-chip flag, injecting everything else.
 */
package io.mpos.shared.workflows

import dagger.assisted.AssistedFactory

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface

import java.util.EnumSet

@AssistedFactory
interface PaymentChargeRefundWorkflowFactory {
    fun create(
        interfaces: EnumSet<ActiveInterface>,
        quickChipEnabled: Boolean
    ): PaymentChargeRefundWorkflow
}
