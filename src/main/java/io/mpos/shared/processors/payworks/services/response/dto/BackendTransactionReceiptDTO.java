/*
 * Holds one transaction receipt as fields of labelled line items: header values, amounts including
 * tip and currency-conversion entries, three groups of detail items, flags for the signature and
 * tip lines, and plain text lines. The class holds data only. Each field is set through its setter
 * and read through its getter, and no value is derived from or checked against another. equals and
 * hashCode both cover the same 22 fields, so two receipts match only when every field matches.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import java.util.List;

public class BackendTransactionReceiptDTO {

	/**
	 * Any of these single items may stay null; equals, hashCode and toString all treat null as a
	 * value of its own instead of failing on it.
	 */
	BackendReceiptLineItemDTO receiptType;
	BackendReceiptLineItemDTO transactionType;
	BackendReceiptLineItemDTO identifier;
	BackendReceiptLineItemDTO amountAndCurrency;
	BackendReceiptLineItemDTO date;
	BackendReceiptLineItemDTO time;
	BackendReceiptLineItemDTO statusText;
	BackendReceiptLineItemDTO subject;
	BackendReceiptLineItemDTO includedTipAmountAndCurrency;
	BackendReceiptLineItemDTO purchaseAmountAndCurrency;
	BackendReceiptLineItemDTO totalAmountAndCurrency;
	BackendReceiptLineItemDTO dccConvertedAmountAndCurrency;
	BackendReceiptLineItemDTO dccConversionRate;
	BackendReceiptLineItemDTO dccDisclaimer;
	BackendReceiptLineItemDTO dccMarkup;
	/**
	 * The three detail lists are compared element by element in order by List.equals, so the same
	 * items in a different order make two receipts unequal.
	 */
	List<BackendReceiptLineItemDTO> merchantDetails;
	List<BackendReceiptLineItemDTO> paymentDetails;
	List<BackendReceiptLineItemDTO> clearingDetails;
	/**
	 * Primitive flags default to false when never set, so an unset flag cannot be told apart from
	 * an explicit false.
	 */
	boolean signatureLineRequired;
	boolean tipLineRequired;
	boolean tipIncluded;
	/**
	 * Plain text receipt lines, held apart from the structured items above; the class never builds
	 * one from the other.
	 */
	List<String> lines;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BackendTransactionReceiptDTO that = (BackendTransactionReceiptDTO) o;

		if (signatureLineRequired != that.signatureLineRequired) return false;
		if (tipLineRequired != that.tipLineRequired) return false;
		// Each null-tolerant check works the same way: if this side is set, compare with equals;
		// if it is null, it matches only when the other side is null too.
		if (receiptType != null ? !receiptType.equals(that.receiptType) : that.receiptType != null) return false;
		if (transactionType != null ? !transactionType.equals(that.transactionType) : that.transactionType != null)
			return false;
		if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) return false;
		if (amountAndCurrency != null ? !amountAndCurrency.equals(that.amountAndCurrency) : that.amountAndCurrency != null)
			return false;
		if (date != null ? !date.equals(that.date) : that.date != null) return false;
		if (time != null ? !time.equals(that.time) : that.time != null) return false;
		if (statusText != null ? !statusText.equals(that.statusText) : that.statusText != null) return false;
		if (subject != null ? !subject.equals(that.subject) : that.subject != null) return false;
		if (includedTipAmountAndCurrency != null ? !includedTipAmountAndCurrency.equals(that.includedTipAmountAndCurrency) : that.includedTipAmountAndCurrency != null)
			return false;
		if (purchaseAmountAndCurrency != null ? !purchaseAmountAndCurrency.equals(that.purchaseAmountAndCurrency) : that.purchaseAmountAndCurrency != null)
			return false;
		if (totalAmountAndCurrency != null ? !totalAmountAndCurrency.equals(that.totalAmountAndCurrency) : that.totalAmountAndCurrency != null)
			return false;
		if (dccConvertedAmountAndCurrency != null ? !dccConvertedAmountAndCurrency.equals(that.dccConvertedAmountAndCurrency) : that.dccConvertedAmountAndCurrency != null)
			return false;
		if (dccConversionRate != null ? !dccConversionRate.equals(that.dccConversionRate) : that.dccConversionRate != null)
			return false;
		if (dccDisclaimer != null ? !dccDisclaimer.equals(that.dccDisclaimer) : that.dccDisclaimer != null)
			return false;
		if (dccMarkup != null ? !dccMarkup.equals(that.dccMarkup) : that.dccMarkup != null) return false;
		if (merchantDetails != null ? !merchantDetails.equals(that.merchantDetails) : that.merchantDetails != null)
			return false;
		if (paymentDetails != null ? !paymentDetails.equals(that.paymentDetails) : that.paymentDetails != null)
			return false;
		if (lines != null ? !lines.equals(that.lines) : that.lines != null) return false;
		if (tipIncluded != that.tipIncluded) return false;
		// clearingDetails is checked last, so its comparison decides the result once every other
		// field has matched.
		return clearingDetails != null ? clearingDetails.equals(that.clearingDetails) : that.clearingDetails == null;

	}

	/**
	 * Getters hand back the stored reference itself, so changing a returned list alters this
	 * receipt and its hash code.
	 */
	public BackendReceiptLineItemDTO getAmountAndCurrency() {
		return amountAndCurrency;
	}

	public List<BackendReceiptLineItemDTO> getClearingDetails() {
		return clearingDetails;
	}

	public BackendReceiptLineItemDTO getDate() {
		return date;
	}

	public BackendReceiptLineItemDTO getDccConversionRate() {
		return dccConversionRate;
	}

	public BackendReceiptLineItemDTO getDccConvertedAmountAndCurrency() {
		return dccConvertedAmountAndCurrency;
	}

	public BackendReceiptLineItemDTO getDccDisclaimer() {
		return dccDisclaimer;
	}

	public BackendReceiptLineItemDTO getDccMarkup() {
		return dccMarkup;
	}

	public BackendReceiptLineItemDTO getIdentifier() {
		return identifier;
	}

	public BackendReceiptLineItemDTO getIncludedTipAmountAndCurrency() {
		return includedTipAmountAndCurrency;
	}

	public List<String> getLines() {
		return lines;
	}

	public List<BackendReceiptLineItemDTO> getMerchantDetails() {
		return merchantDetails;
	}

	public List<BackendReceiptLineItemDTO> getPaymentDetails() {
		return paymentDetails;
	}

	public BackendReceiptLineItemDTO getPurchaseAmountAndCurrency() {
		return purchaseAmountAndCurrency;
	}

	public BackendReceiptLineItemDTO getReceiptType() {
		return receiptType;
	}

	public BackendReceiptLineItemDTO getStatusText() {
		return statusText;
	}

	public BackendReceiptLineItemDTO getSubject() {
		return subject;
	}

	public BackendReceiptLineItemDTO getTime() {
		return time;
	}

	public BackendReceiptLineItemDTO getTotalAmountAndCurrency() {
		return totalAmountAndCurrency;
	}

	public BackendReceiptLineItemDTO getTransactionType() {
		return transactionType;
	}

	@Override
	public int hashCode() {
		int result = receiptType != null ? receiptType.hashCode() : 0;
		result = 31 * result + (transactionType != null ? transactionType.hashCode() : 0);
		result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
		result = 31 * result + (amountAndCurrency != null ? amountAndCurrency.hashCode() : 0);
		result = 31 * result + (date != null ? date.hashCode() : 0);
		result = 31 * result + (time != null ? time.hashCode() : 0);
		result = 31 * result + (statusText != null ? statusText.hashCode() : 0);
		result = 31 * result + (subject != null ? subject.hashCode() : 0);
		result = 31 * result + (includedTipAmountAndCurrency != null ? includedTipAmountAndCurrency.hashCode() : 0);
		result = 31 * result + (purchaseAmountAndCurrency != null ? purchaseAmountAndCurrency.hashCode() : 0);
		result = 31 * result + (totalAmountAndCurrency != null ? totalAmountAndCurrency.hashCode() : 0);
		result = 31 * result + (dccConvertedAmountAndCurrency != null ? dccConvertedAmountAndCurrency.hashCode() : 0);
		result = 31 * result + (dccConversionRate != null ? dccConversionRate.hashCode() : 0);
		result = 31 * result + (dccDisclaimer != null ? dccDisclaimer.hashCode() : 0);
		result = 31 * result + (dccMarkup != null ? dccMarkup.hashCode() : 0);
		result = 31 * result + (merchantDetails != null ? merchantDetails.hashCode() : 0);
		result = 31 * result + (paymentDetails != null ? paymentDetails.hashCode() : 0);
		result = 31 * result + (clearingDetails != null ? clearingDetails.hashCode() : 0);
		// Reordering these steps changes every hash value but not equality, since equals does not
		// depend on this order.
		result = 31 * result + (signatureLineRequired ? 1 : 0);
		result = 31 * result + (tipLineRequired ? 1 : 0);
		result = 31 * result + (tipIncluded ? 1 : 0);
		result = 31 * result + (lines != null ? lines.hashCode() : 0);
		return result;
	}

	/**
	 * Plain accessors for the three flags; the class sets no relation between tipIncluded and
	 * tipLineRequired, so any combination can be stored.
	 */
	public boolean isSignatureLineRequired() {
		return signatureLineRequired;
	}

	public boolean isTipIncluded() {
		return tipIncluded;
	}

	public boolean isTipLineRequired() {
		return tipLineRequired;
	}

	/**
	 * Setters store the given reference without copying or checking, and null is accepted.
	 * Changing a field while the receipt sits in a hash-based collection changes its hash code,
	 * and it may then not be found there.
	 */
	public void setAmountAndCurrency(BackendReceiptLineItemDTO amountAndCurrency) {
		this.amountAndCurrency = amountAndCurrency;
	}

	public void setClearingDetails(List<BackendReceiptLineItemDTO> clearingDetails) {
		this.clearingDetails = clearingDetails;
	}

	public void setDate(BackendReceiptLineItemDTO date) {
		this.date = date;
	}

	public void setDccConversionRate(BackendReceiptLineItemDTO dccConversionRate) {
		this.dccConversionRate = dccConversionRate;
	}

	public void setDccConvertedAmountAndCurrency(BackendReceiptLineItemDTO dccConvertedAmountAndCurrency) {
		this.dccConvertedAmountAndCurrency = dccConvertedAmountAndCurrency;
	}

	public void setDccDisclaimer(BackendReceiptLineItemDTO dccDisclaimer) {
		this.dccDisclaimer = dccDisclaimer;
	}

	public void setDccMarkup(BackendReceiptLineItemDTO dccMarkup) {
		this.dccMarkup = dccMarkup;
	}

	public void setIdentifier(BackendReceiptLineItemDTO identifier) {
		this.identifier = identifier;
	}

	public void setIncludedTipAmountAndCurrency(BackendReceiptLineItemDTO includedTipAmountAndCurrency) {
		this.includedTipAmountAndCurrency = includedTipAmountAndCurrency;
	}

	public void setLines(List<String> lines) {
		this.lines = lines;
	}

	public void setMerchantDetails(List<BackendReceiptLineItemDTO> merchantDetails) {
		this.merchantDetails = merchantDetails;
	}

	public void setPaymentDetails(List<BackendReceiptLineItemDTO> paymentDetails) {
		this.paymentDetails = paymentDetails;
	}

	public void setPurchaseAmountAndCurrency(BackendReceiptLineItemDTO purchaseAmountAndCurrency) {
		this.purchaseAmountAndCurrency = purchaseAmountAndCurrency;
	}

	public void setReceiptType(BackendReceiptLineItemDTO receiptType) {
		this.receiptType = receiptType;
	}

	public void setSignatureLineRequired(boolean signatureLineRequired) {
		this.signatureLineRequired = signatureLineRequired;
	}

	public void setStatusText(BackendReceiptLineItemDTO statusText) {
		this.statusText = statusText;
	}

	public void setSubject(BackendReceiptLineItemDTO subject) {
		this.subject = subject;
	}

	public void setTime(BackendReceiptLineItemDTO time) {
		this.time = time;
	}

	public void setTipIncluded(boolean tipIncluded) {
		this.tipIncluded = tipIncluded;
	}

	public void setTipLineRequired(boolean tipLineRequired) {
		this.tipLineRequired = tipLineRequired;
	}

	public void setTotalAmountAndCurrency(BackendReceiptLineItemDTO totalAmountAndCurrency) {
		this.totalAmountAndCurrency = totalAmountAndCurrency;
	}

	public void setTransactionType(BackendReceiptLineItemDTO transactionType) {
		this.transactionType = transactionType;
	}

	@Override
	public String toString() {
		return "BackendTransactionReceiptDTO{" +
				"receiptType=" + receiptType +
				", transactionType=" + transactionType +
				", identifier=" + identifier +
				", amountAndCurrency=" + amountAndCurrency +
				", date=" + date +
				", time=" + time +
				", statusText=" + statusText +
				", subject=" + subject +
				", includedTipAmountAndCurrency=" + includedTipAmountAndCurrency +
				", purchaseAmountAndCurrency=" + purchaseAmountAndCurrency +
				", totalAmountAndCurrency=" + totalAmountAndCurrency +
				", dccConvertedAmountAndCurrency=" + dccConvertedAmountAndCurrency +
				", dccConversionRate=" + dccConversionRate +
				", dccDisclaimer=" + dccDisclaimer +
				", dccMarkup=" + dccMarkup +
				", merchantDetails=" + merchantDetails +
				", paymentDetails=" + paymentDetails +
				", clearingDetails=" + clearingDetails +
				", signatureLineRequired=" + signatureLineRequired +
				", tipLineRequired=" + tipLineRequired +
				", tipIncluded=" + tipIncluded +
				", lines=" + lines +
				'}';
	}
}
