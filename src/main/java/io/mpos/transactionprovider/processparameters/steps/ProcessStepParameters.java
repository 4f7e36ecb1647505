package io.mpos.transactionprovider.processparameters.steps;

/**
 * The parameters of one step that a transaction process runs before the payment, e.g. asking for
 * a tip.
 */
public interface ProcessStepParameters {

    /**
     * The type says which step this is, e.g. TIPPING.
     */
    ProcessStepParametersType getType();
}
