/*
 * Gathers parameters for a gift card activation. Amount and currency are fixed at construction,
 * and the workflow and type are preset. An optional identifier, descriptor, subject and metadata
 * are added through chained calls before build() hands the builder to
 * DefaultTransactionParameters.
 */
package io.mpos.transactions.parameters;

import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ActivationBuilder {

	String customIdentifier;
	String statementDescriptor;
	String subject;
	BigDecimal amount;
	Currency currency;
	TransactionWorkflowType workflow;
	TransactionType type;
	Map<String, String> metadata;

	private ActivationBuilder() {
	}

	ActivationBuilder(BigDecimal amount, Currency currency) {
		this.amount = amount;
		this.currency = currency;
		this.workflow = TransactionWorkflowType.GIFT_CARD;
		this.type = TransactionType.ACTIVATION;
		this.metadata = new HashMap<>();
	}

	public TransactionParameters build() {
		return new DefaultTransactionParameters(this);
	}

	public ActivationBuilder customIdentifier(String customIdentifier) {
		ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
		this.customIdentifier = customIdentifier;
		return this;
	}

	/**
	 * Merges all the given maps into one new map in argument order, so on a duplicate key the
	 * later map wins: {a=1} followed by {a=2} gives {a=2}. A null array leaves the current
	 * metadata as it is, while a call with no arguments replaces it with an empty map.
	 */
	public ActivationBuilder metadata(Map<String, String>... metadataArray) {
		if (metadataArray == null) {
			return this;
		}

		Map<String, String> completeMetadata = new HashMap<>();
		for (Map<String, String> metadata : metadataArray) {
			completeMetadata.putAll(metadata);
		}

		this.metadata = completeMetadata;
		return this;
	}

	public ActivationBuilder statementDescriptor(String statementDescriptor) {
		this.statementDescriptor = statementDescriptor;
		return this;
	}

	public ActivationBuilder subject(String subject) {
		this.subject = subject;
		return this;
	}
}
