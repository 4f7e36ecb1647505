package io.mpos.transactionprovider.processparameters;

import io.mpos.transactionprovider.processparameters.steps.ProcessStepParameters;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * How a transaction process runs: the steps it runs before the payment, in the order in which they
 * were added. Built with the Builder.
 */
public class TransactionProcessParameters {

    /**
     * Insertion order is the order in which the steps run.
     */
    private final Set<ProcessStepParameters> steps;

    private TransactionProcessParameters(Set<ProcessStepParameters> steps) {
        // The set is copied, so later addStep calls on the builder leave a built instance
        // unchanged. The view is read-only, so getSteps callers cannot add steps.
        this.steps = Collections.unmodifiableSet(new LinkedHashSet<>(steps));
    }

    public Set<ProcessStepParameters> getSteps() {
        return steps;
    }

    public static class Builder {

        private final Set<ProcessStepParameters> steps = new LinkedHashSet<>();

        /**
         * Adds a step, e.g. the TippingProcessStepParameters that the tipping step builders build.
         */
        public Builder addStep(ProcessStepParameters step) {
            // A step equal to one already added is dropped, and the first position is kept.
            steps.add(step);
            return this;
        }

        public TransactionProcessParameters build() {
            return new TransactionProcessParameters(steps);
        }
    }
}
