/*
 * Dagger assisted factory that builds a FullEmvPaymentWorkflow around a ReceiptDetailsApplier
 * supplied by the caller.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.AssistedFactory

@AssistedFactory
interface ProcessorFactory {

    fun create(receiptDetailsApplier: ReceiptDetailsApplier): FullEmvPaymentWorkflow
}
