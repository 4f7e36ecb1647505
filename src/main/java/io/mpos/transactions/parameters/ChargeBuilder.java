/*
 * Gathers parameters for a charge, with amount and currency set at construction and every other
 * setting optional, then passes itself to DefaultTransactionParameters on build() without further
 * checks. The defaults are auto capture on, tips not adjustable and the default POS workflow
 * configuration. Metadata, scheme, application fee, tip amount, descriptor and subject stay null
 * unless they are set.
 */
package io.mpos.transactions.parameters;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.validation.ParametersValidationUtils;

import java.math.BigDecimal;
import java.util.Map;

public class ChargeBuilder {

	BigDecimal amount;
	String customIdentifier;
	Currency currency;
	final TransactionType type = TransactionType.CHARGE;

	boolean autoCapture = true;
	BigDecimal applicationFee;
	boolean tipAdjustable = false;
	BigDecimal includedTipAmount;
	Map<String, String> metadata;
	/**
	 * Both workflow overloads overwrite this one field, so only the last call counts.
	 */
	WorkflowConfiguration workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(TransactionWorkflowType.POS);
	PaymentDetailsScheme scheme;
	String statementDescriptor;
	String subject;

	private ChargeBuilder() {
	}

	ChargeBuilder(BigDecimal amount, Currency currency) {
		this.amount = amount;
		this.currency = currency;
	}

	public ChargeBuilder applicationFee(BigDecimal applicationFee) {
		this.applicationFee = applicationFee;
		return this;
	}

	public ChargeBuilder autoCapture(boolean autoCapture) {
		this.autoCapture = autoCapture;
		return this;
	}

	public TransactionParameters build() {
		return new DefaultTransactionParameters(this);
	}

	/**
	 * The identifier is checked before it is stored.
	 */
	public ChargeBuilder customIdentifier(String customIdentifier) {
		ParametersValidationUtils.assertValidCustomIdentifier(customIdentifier);
		this.customIdentifier = customIdentifier;
		return this;
	}

	public ChargeBuilder includedTipAmount(BigDecimal includedTipAmount) {
		this.includedTipAmount = includedTipAmount;
		return this;
	}

	public ChargeBuilder metadata(Map<String, String> metadata) {
		this.metadata = metadata;
		return this;
	}

	public ChargeBuilder scheme(PaymentDetailsScheme scheme) {
		this.scheme = scheme;
		return this;
	}

	public ChargeBuilder statementDescriptor(String statementDescriptor) {
		this.statementDescriptor = statementDescriptor;
		return this;
	}

	public ChargeBuilder subject(String subject) {
		this.subject = subject;
		return this;
	}

	public ChargeBuilder tipAdjustable(boolean tipAdjustable) {
		this.tipAdjustable = tipAdjustable;
		return this;
	}

	/**
	 * Builds a fresh default configuration for the given type and discards any configuration set
	 * earlier through the other overload. A null type is rejected with PARAMETER_INVALID before
	 * anything changes.
	 */
	public ChargeBuilder workflow(TransactionWorkflowType workflowType) {
		if (workflowType == null) {
			throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'workflow' must not be null");
		}

		this.workflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(workflowType);
		return this;
	}

	/**
	 * Takes the caller's configuration as it is; null is rejected, so this setter can never clear
	 * the field.
	 */
	public ChargeBuilder workflow(WorkflowConfiguration workflowConfiguration) {
		if (workflowConfiguration == null) {
			throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'configuration' must not be null");
		}

		this.workflowConfiguration = workflowConfiguration;
		return this;
	}
}
