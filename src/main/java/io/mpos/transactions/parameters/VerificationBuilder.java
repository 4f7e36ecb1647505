/*
 * Gathers currency, an optional custom identifier, metadata and workflow for a verification
 * request; TransactionParameters.Builder.verification creates it. Amount starts at zero and has no
 * setter. Both workflow() overloads write the one workflowConfiguration field, so whichever runs
 * last wins, and build() passes that object as is to DefaultTransactionParameters.
 */
package io.mpos.transactions.parameters;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.math.BigDecimal;
import java.util.Map;

import static io.mpos.transactions.parameters.WorkflowConfigurationKt.defaultWorkflowConfiguration;

public class VerificationBuilder {
    TransactionType type = TransactionType.VERIFICATION;

    BigDecimal amount = BigDecimal.ZERO;
    Currency currency;
    /**
     * Begins as the default POS configuration, so build() works without any workflow() call.
     */
    WorkflowConfiguration workflowConfiguration = defaultWorkflowConfiguration(TransactionWorkflowType.POS);

    String customIdentifier;
    Map<String, String> metadata;

    VerificationBuilder(Currency currency) {
        this.currency = currency;
    }

    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }

    public VerificationBuilder customIdentifier(String customIdentifier) {
        ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
        this.customIdentifier = customIdentifier;
        return this;
    }

    public VerificationBuilder metadata(Map<String, String> metadata) {
        this.metadata = metadata;
        return this;
    }

    public VerificationBuilder workflow(TransactionWorkflowType type) {
        if (type == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'workflow' must not be null");
        }
        // Builds the default configuration for the type, discarding any custom configuration set
        // earlier.
        workflowConfiguration = defaultWorkflowConfiguration(type);
        return this;
    }

    public VerificationBuilder workflow(WorkflowConfiguration configuration) {
        if (configuration == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'configuration' must not be null");
        }
        // Keeps the caller's configuration object itself.
        this.workflowConfiguration = configuration;
        return this;
    }
}
