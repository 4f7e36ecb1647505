package io.mpos.core.common.obfuscated;

import io.mpos.shared.workflows.WorkflowInteraction;

/**
 * A workflow that carries out the card payment of a transaction: started with the listener that
 * learns its outcome, abortable, and interacting with the integrator on the way.
 */
public interface PaymentWorkflow extends Abortable2, WorkflowInteraction {

    /**
     * The outcome of this payment reaches the listener passed here.
     */
    void start(InternalTransactionListener listener);
}
