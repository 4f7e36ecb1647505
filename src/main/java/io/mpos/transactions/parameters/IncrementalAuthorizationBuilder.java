/*
 * Collects the referenced transaction, amount and currency for an incremental authorization;
 * build() hands the builder to DefaultTransactionParameters, which forces autoCapture off.
 */
package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;

public class IncrementalAuthorizationBuilder {
    final TransactionType type = TransactionType.INCREMENTAL_AUTHORIZATION;
    BigDecimal amount;
    Currency currency;
    TransactionWorkflowType workflow = TransactionWorkflowType.POS;
    String transactionIdentifier;

    IncrementalAuthorizationBuilder(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    /**
     * Calling again overwrites both values; if never called, amount and currency reach the
     * parameters as null.
     */
    public IncrementalAuthorizationBuilder amountAndCurrency(BigDecimal amount, Currency currency) {
        this.amount = amount;
        this.currency = currency;
        return this;
    }

    public TransactionParameters build() {
        return new DefaultTransactionParameters(this);
    }

    public IncrementalAuthorizationBuilder workflow(TransactionWorkflowType workflow) {
        this.workflow = workflow;
        return this;
    }
}
