/*
 * Gathers amount, currency and optional fee, metadata, statement descriptor, subject and custom
 * identifier for a refund with no referenced transaction;
 * TransactionParameters.Builder.refund(BigDecimal, Currency) creates it. build() hands the builder
 * to DefaultTransactionParameters, which records REFUND with autoCapture on and leaves the
 * referenced identifier null.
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

/**
 * This type of refund initiates a transaction that - unlike the regular {@link RefundBuilder} type - does not have a
 * proper reference to an original transaction.
 */
public class StandaloneRefundBuilder {
    final TransactionType type = TransactionType.REFUND;
    BigDecimal amount;
    BigDecimal applicationFee;
    Currency currency;
    String customIdentifier;
    /**
     * Kept by reference and passed on unchanged, so edits to the map after metadata() or build()
     * are seen by the parameters object.
     */
    Map<String, String> metadata;
    String statementDescriptor;
    String subject;
    /**
     * Starts at POS; workflow() can replace it but never with null.
     */
    TransactionWorkflowType workflow = TransactionWorkflowType.POS;

    private StandaloneRefundBuilder() {} // prevent instantiation

    /**
     * Amount and currency are fixed here; the builder has no method to change them later.
     */
    StandaloneRefundBuilder(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public StandaloneRefundBuilder applicationFee(BigDecimal applicationFee) {
        this.applicationFee = applicationFee;
        return this;
    }

    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }

    public StandaloneRefundBuilder customIdentifier(String customIdentifier) {
        // Checked before assignment, so a rejected identifier leaves the earlier value unchanged.
        ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
        this.customIdentifier = customIdentifier;
        return this;
    }

    public StandaloneRefundBuilder metadata(Map<String, String> metadata) {
        this.metadata = metadata;
        return this;
    }

    public StandaloneRefundBuilder statementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
        return this;
    }

    public StandaloneRefundBuilder subject(String subject) {
        this.subject = subject;
        return this;
    }

    public StandaloneRefundBuilder workflow(TransactionWorkflowType workflow) {
        // Null is refused with PARAMETER_INVALID, so build() always sees a real workflow type.
        if (workflow == null) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'workflow' must not be null");
        }
        this.workflow = workflow;
        return this;
    }
}
