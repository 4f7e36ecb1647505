/*
 * Gathers parameters for a gift card cashout. Type and workflow are final constants and metadata
 * starts as an empty map. An optional identifier, descriptor and subject are chained before
 * build() passes the builder to DefaultTransactionParameters, and no amount or currency is held.
 */
package io.mpos.transactions.parameters;

import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.util.HashMap;
import java.util.Map;

public class CashoutBuilder {

	String customIdentifier;
	String statementDescriptor;
	String subject;
	final TransactionType type = TransactionType.CASHOUT;
	final TransactionWorkflowType workflow = TransactionWorkflowType.GIFT_CARD;
	Map<String, String> metadata;

	CashoutBuilder() {
		metadata = new HashMap<>();
	}

	public TransactionParameters build() {
		return new DefaultTransactionParameters(this);
	}

	public CashoutBuilder customIdentifier(String customIdentifier) {
		ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
		this.customIdentifier = customIdentifier;
		return this;
	}

	/**
	 * Stores the caller's map reference directly in place of the empty default; a null argument is
	 * kept as null.
	 */
	public CashoutBuilder metadata(Map<String, String> metadata) {
		this.metadata = metadata;
		return this;
	}

	public CashoutBuilder statementDescriptor(String statementDescriptor) {
		this.statementDescriptor = statementDescriptor;
		return this;
	}

	public CashoutBuilder subject(String subject) {
		this.subject = subject;
		return this;
	}
}
