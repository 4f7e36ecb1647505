package io.mpos.shared.workflows;

/**
 * Where a payment workflow stands: before the card payment has begun, while it runs on the
 * accessory, and after it.
 */
public enum PaymentWorkflowState {
    /**
     * compareTo and ordinal follow declaration order, PRE before IN before POST. Reordering the
     * constants changes both.
     */
    PRE_PAYMENT,
    IN_PAYMENT,
    POST_PAYMENT
}
