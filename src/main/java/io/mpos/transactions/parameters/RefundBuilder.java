/*
 * Gathers the values for a refund of an earlier transaction, named by the string
 * TransactionParameters.Builder.refund(String) passes in. Setters return the builder for chaining,
 * and build() passes it to DefaultTransactionParameters, which records REFUND with autoCapture on.
 */
package io.mpos.transactions.parameters;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.math.BigDecimal;

public class RefundBuilder {
    final TransactionType type = TransactionType.REFUND;
    BigDecimal amount;
    Currency currency;
    String customIdentifier;
    String subject;
    /**
     * Starts at POS and can never become null, because workflow() rejects null.
     */
    TransactionWorkflowType workflow = TransactionWorkflowType.POS;
    String transactionIdentifier;

    private RefundBuilder() {} // prevent instantiation

    RefundBuilder(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public RefundBuilder amountAndCurrency(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
        return this;
    }

    /**
     * Each call makes a new parameters object from the current values, so build() may be called
     * repeatedly.
     */
    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }

    public RefundBuilder customIdentifier(String customIdentifier) {
        // Validation runs before the assignment, so a rejected identifier leaves the earlier value
        // in place.
        ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
        this.customIdentifier = customIdentifier;
        return this;
    }

    public RefundBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }

    public RefundBuilder workflow(TransactionWorkflowType workflow) {
        if (workflow == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'workflow' must not be null");
        }
        this.workflow = workflow;
        return this;
    }
}
