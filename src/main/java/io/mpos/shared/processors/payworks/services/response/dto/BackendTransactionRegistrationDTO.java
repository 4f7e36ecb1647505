/*
 * Carries the data for registering a transaction: amount and currency, type and mode strings, a
 * capture flag, identifiers, statement text, nested details and reader data, a workflow and the
 * local time zone. When serialized with Jackson, every null field is left out and the amount goes
 * through a custom serializer. Each field is set through its setter and read through its getter,
 * and no field is checked against another. equals and hashCode cover the same 13 fields.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.mpos.shared.processors.payworks.services.response.AmountJsonSerializer;
import io.mpos.transactions.TransactionWorkflowType;

import java.math.BigDecimal;

/**
 * NON_NULL applies to every property, so a field left unset is absent from the JSON rather than
 * sent as null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BackendTransactionRegistrationDTO {

    /**
     * The amount is written by AmountJsonSerializer instead of Jackson's default BigDecimal
     * output.
     */
    @JsonSerialize(using = AmountJsonSerializer.class)
	private BigDecimal amount;
	private String currency;
	private String type;
	/**
	 * A Boolean wrapper rather than boolean, so an unset value stays null and, under NON_NULL, is
	 * left out instead of being sent as false.
	 */
	private Boolean autoCapture;
	private String mode;
	private String customIdentifier;
	private String subject;
	private String statementDescriptor;
	private String referencedTransactionIdentifier;
	private BackendTransactionDetailsDTO details;
	private BackendReaderDataDTO reader;
	private TransactionWorkflowType workflow;
	private String localTimeZone;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BackendTransactionRegistrationDTO)) return false;

		BackendTransactionRegistrationDTO that = (BackendTransactionRegistrationDTO) o;

		if (amount != null ? !amount.equals(that.amount) : that.amount != null) return false;
		if (currency != null ? !currency.equals(that.currency) : that.currency != null) return false;
		if (type != null ? !type.equals(that.type) : that.type != null) return false;
		if (autoCapture != null ? !autoCapture.equals(that.autoCapture) : that.autoCapture != null) return false;
		if (mode != null ? !mode.equals(that.mode) : that.mode != null) return false;
		if (customIdentifier != null ? !customIdentifier.equals(that.customIdentifier) : that.customIdentifier != null)
			return false;
		if (subject != null ? !subject.equals(that.subject) : that.subject != null) return false;
		if (statementDescriptor != null ? !statementDescriptor.equals(that.statementDescriptor) : that.statementDescriptor != null)
			return false;
		if (referencedTransactionIdentifier != null ? !referencedTransactionIdentifier.equals(that.referencedTransactionIdentifier) : that.referencedTransactionIdentifier != null)
			return false;
		if (details != null ? !details.equals(that.details) : that.details != null) return false;
		if (reader != null ? !reader.equals(that.reader) : that.reader != null) return false;
		if (localTimeZone != null ? !localTimeZone.equals(that.localTimeZone) : that.localTimeZone != null)
			return false;
		// Enum constants are single instances, so == is enough here, and it also treats two null
		// workflows as equal.
		return workflow == that.workflow;

	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getCustomIdentifier() {
		return customIdentifier;
	}

	public BackendTransactionDetailsDTO getDetails() {
		return details;
	}

	public String getLocalTimeZone() {
		return localTimeZone;
	}

	public String getMode() {
		return mode;
	}

	public BackendReaderDataDTO getReader() {
		return reader;
	}

	public String getReferencedTransactionIdentifier() {
		return referencedTransactionIdentifier;
	}

	public String getStatementDescriptor() {
		return statementDescriptor;
	}

	public String getSubject() {
		return subject;
	}

	public String getType() {
		return type;
	}

	public TransactionWorkflowType getWorkflow() {
		return workflow;
	}

	@Override
	public int hashCode() {
		int result = amount != null ? amount.hashCode() : 0;
		result = 31 * result + (currency != null ? currency.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + (autoCapture != null ? autoCapture.hashCode() : 0);
		result = 31 * result + (mode != null ? mode.hashCode() : 0);
		result = 31 * result + (customIdentifier != null ? customIdentifier.hashCode() : 0);
		result = 31 * result + (subject != null ? subject.hashCode() : 0);
		result = 31 * result + (statementDescriptor != null ? statementDescriptor.hashCode() : 0);
		result = 31 * result + (referencedTransactionIdentifier != null ? referencedTransactionIdentifier.hashCode() : 0);
		result = 31 * result + (details != null ? details.hashCode() : 0);
		result = 31 * result + (reader != null ? reader.hashCode() : 0);
		result = 31 * result + (workflow != null ? workflow.hashCode() : 0);
		result = 31 * result + (localTimeZone != null ? localTimeZone.hashCode() : 0);
		return result;
	}

	/**
	 * Returns the wrapper as stored, which is null when never set; a caller that unboxes it to
	 * boolean must check for null first.
	 */
	public Boolean isAutoCapture() {
		return autoCapture;
	}

	/**
	 * Setters store what they are given without checks, and null is allowed; under NON_NULL a null
	 * removes that property from the JSON.
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setAutoCapture(Boolean autoCapture) {
		this.autoCapture = autoCapture;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setCustomIdentifier(String customIdentifier) {
		this.customIdentifier = customIdentifier;
	}

	public void setDetails(BackendTransactionDetailsDTO details) {
		this.details = details;
	}

	public void setLocalTimeZone(String localTimeZone) {
		this.localTimeZone = localTimeZone;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setReader(BackendReaderDataDTO reader) {
		this.reader = reader;
	}

	public void setReferencedTransactionIdentifier(String referencedTransactionIdentifier) {
		this.referencedTransactionIdentifier = referencedTransactionIdentifier;
	}

	public void setStatementDescriptor(String statementDescriptor) {
		this.statementDescriptor = statementDescriptor;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWorkflow(TransactionWorkflowType workflow) {

		this.workflow = workflow;
	}

	@Override
	public String toString() {
		return "BackendTransactionRegistrationDTO{" +
				"amount=" + amount +
				", currency='" + currency + '\'' +
				", type='" + type + '\'' +
				", autoCapture=" + autoCapture +
				", mode='" + mode + '\'' +
				", customIdentifier='" + customIdentifier + '\'' +
				", subject='" + subject + '\'' +
				", statementDescriptor='" + statementDescriptor + '\'' +
				", referencedTransactionIdentifier='" + referencedTransactionIdentifier + '\'' +
				", details=" + details +
				", reader=" + reader +
				", workflow=" + workflow +
				", localTimeZone='" + localTimeZone + '\'' +
				'}';
	}
}
