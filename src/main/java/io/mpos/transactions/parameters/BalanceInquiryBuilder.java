/*
 * Gathers parameters for a gift card balance inquiry, with workflow and type preset and no amount
 * or currency, then passes itself to DefaultTransactionParameters on build().
 */
package io.mpos.transactions.parameters;

import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.util.HashMap;
import java.util.Map;

public class BalanceInquiryBuilder {

	String customIdentifier;
	String statementDescriptor;
	String subject;
	final TransactionWorkflowType workflow = TransactionWorkflowType.GIFT_CARD;
	TransactionType type;
	Map<String, String> metadata;

	BalanceInquiryBuilder() {
		this.type = TransactionType.BALANCE_INQUIRY;
		this.metadata = new HashMap<>();
	}

	public TransactionParameters build() {
		return new DefaultTransactionParameters(this);
	}

	/**
	 * The identifier is checked before the field is assigned.
	 */
	public BalanceInquiryBuilder customIdentifier(String customIdentifier) {
		ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
		this.customIdentifier = customIdentifier;
		return this;
	}

	/**
	 * Replaces the default empty map with the given reference as it is, so passing null leaves
	 * metadata null; ActivationBuilder instead merges into a fresh map.
	 */
	public BalanceInquiryBuilder metadata(Map<String, String> metadata) {
		this.metadata = metadata;
		return this;
	}

	public BalanceInquiryBuilder statementDescriptor(String statementDescriptor) {
		this.statementDescriptor = statementDescriptor;
		return this;
	}

	public BalanceInquiryBuilder subject(String subject) {
		this.subject = subject;
		return this;
	}
}
