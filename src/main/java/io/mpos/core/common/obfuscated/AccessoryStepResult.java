package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.transactionprovider.AccessoryProcessDetails;

/**
 * The outcome of an accessory step (connect, update): the accessory and the details of its
 * accessory process, whose error is the step's error.
 */
public class AccessoryStepResult extends StepResult {

    private Accessory accessory;
    private AccessoryProcessDetails details;

    /**
     * Without accessory or details, the accessory, the details and the error all stay null.
     */
    public AccessoryStepResult(StepStatus state) {
        this.state = state;
    }

    public AccessoryStepResult(StepStatus state, Accessory accessory, AccessoryProcessDetails details) {
        this.state = state;
        this.accessory = accessory;
        this.details = details;
        // The error always comes from the details; null details leave the step without an error.
        this.error = details != null ? details.getError() : null;
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public AccessoryProcessDetails getDetails() {
        return details;
    }
}
