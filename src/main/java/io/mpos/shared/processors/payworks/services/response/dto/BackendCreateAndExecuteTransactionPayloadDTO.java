/*
 * Pairs a transaction registration with its execution payload so both travel in one JSON object
 * under the keys "transaction" and "execution", which Jackson derives from the getter names.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Payload that creates and executes a transaction in one request.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendCreateAndExecuteTransactionPayloadDTO {

    /**
     * If this part is left null, the NON_NULL rule drops it from the JSON, so a payload with only
     * one part set still serializes; unknown keys are skipped on reading.
     */
    private BackendTransactionRegistrationDTO transaction;
    private BackendExecuteTransactionPayloadDTO execution;

    public BackendTransactionRegistrationDTO getTransaction() {
        return transaction;
    }

    public void setTransaction(BackendTransactionRegistrationDTO transaction) {
        this.transaction = transaction;
    }

    public BackendExecuteTransactionPayloadDTO getExecution() {
        return execution;
    }

    public void setExecution(BackendExecuteTransactionPayloadDTO execution) {
        this.execution = execution;
    }
}
