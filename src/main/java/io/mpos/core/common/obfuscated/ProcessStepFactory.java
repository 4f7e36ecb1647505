/*
 * Builds process steps from their parameters; only the tipping type is supported.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingValidatorImpl;
import io.mpos.transactionprovider.processparameters.steps.ProcessStepParameters;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingProcessStepParameters;

public class ProcessStepFactory {

    public ProcessStep createStep(ProcessStepParameters stepParameters) {
        // A null parameter object, a null type, or any type other than TIPPING ends at the
        // IllegalArgumentException below.
        if (stepParameters != null && stepParameters.getType() != null) {
            switch (stepParameters.getType()) {
            case TIPPING:
                // The declared type and the parameter class must agree, otherwise the cast below
                // would fail.
                if (!(stepParameters instanceof TippingProcessStepParameters)) {
                    throw new IllegalArgumentException("ParametersStep type doesn't correspond to its class");
                }
                return new TippingProcessStep(((TippingProcessStepParameters) stepParameters).getParameters(), TippingValidatorImpl.INSTANCE);
            default:
                break;
            }
        }

        throw new IllegalArgumentException("Don't know how to build " + stepParameters);
    }

}
