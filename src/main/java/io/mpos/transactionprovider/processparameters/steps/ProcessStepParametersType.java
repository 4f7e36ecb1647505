package io.mpos.transactionprovider.processparameters.steps;

/**
 * The kind of step that ProcessStepParameters configure.
 */
public enum ProcessStepParametersType {
    /**
     * This is the only kind; a new step type needs a constant here.
     */
    TIPPING
}
