/*
 * Holds one transaction record as a mutable bean that Jackson maps to and from JSON through its
 * getters and setters. Top-level values (amount, currency, status, identifiers, timestamps) sit
 * beside references to nested detail DTOs, each kept as its own object. The class-level
 * @JsonInclude(NON_NULL) drops every null property from serialized output, so an unset nested
 * block never appears in the JSON. equals, hashCode and toString all cover every field, so two
 * instances count as equal only when each top-level value and each nested DTO matches.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.mpos.shared.processors.payworks.services.response.AmountJsonSerializer;

import java.math.BigDecimal;
import java.util.Date;

/**
 * DTO transaction object.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BackendTransactionDTO {

    /**
     * Serialization of the amount goes through AmountJsonSerializer rather than Jackson's default
     * BigDecimal handling. Any change to how amounts appear in JSON belongs there, not here.
     * Equality on this field uses BigDecimal.equals, which is scale-sensitive: 10.5 and 10.50 make
     * two DTOs unequal.
     */
    @JsonSerialize(using = AmountJsonSerializer.class)
    private BigDecimal amount;
	/**
	 * Kept as a plain string with no format check here. Whatever the setter or JSON input supplies
	 * is stored and compared as is, and comparison is case-sensitive.
	 */
	private String currency;
	private String type;
	private String internalTypeOverride;
	private String mode;
	private String status;
	/**
	 * Both Date fields hold the exact reference passed to their setter and hand that same
	 * reference back from their getter. A caller that mutates the Date afterwards changes this DTO
	 * and its hashCode too.
	 */
	private Date created;
	private Date validUntil;
	private String identifier;
	private String groupIdentifier;
	private String customIdentifier;
	private String subject;
	private String statementDescriptor;
	private String referencedTransactionIdentifier;
	/**
	 * A primitive boolean, so it is never null and defaults to false. The NON_NULL rule therefore
	 * never omits it: it is written to JSON even when nothing set it.
	 */
	private boolean captured;
	private BackendTransactionDetailsDTO details;
	private BackendProcessingDetailsDTO processingDetails;
	private BackendReceiptDetailsDTO receiptDetails;
	private BackendLocationDetailsDTO locationDetails;
	private BackendPaymentDetailsDTO paymentDetails;
	private BackendStatusDetailsDTO statusDetails;
	private BackendRefundDetailsDTO refundDetails;
	private BackendClearingDetailsDTO clearingDetails;
	private BackendCardDetailsDTO cardDetails;
	private BackendShopperDetailsDTO shopperDetails;
	private BackendPreviousTransactionDTO previousTransaction;
	private BackendDccDTO dccDetails;
	private BackendAvsDetailsDTO avsDetails;
	private BackendTransactionVerificationResultsDTO verificationResults;
	private String workflow;
	private BackendTransactionAlternativePaymentMethodDTO alternativePaymentMethod;
	/**
	 * Stored as free text next to the Date in created. No code here keeps the two consistent with
	 * each other or with localTimeZone.
	 */
	private String createdTimeZoned;
	private String localTimeZone;
	private BackendGiftCardDetailsDTO giftCardDetails;
	/**
	 * The field name ends in DTO, but the accessors are getEncryptedData and setEncryptedData.
	 * Jackson derives the property name from those accessors, so the JSON key follows the accessor
	 * name. toString, however, labels the value "encryptedDataDTO".
	 */
	private BackendEncryptedDataDTO encryptedDataDTO;
	private BackendTransactionTypeDetailsDTO typeDetails;
	private BackendIncrementalAuthorizationDetailsDTO incrementalAuthorizationDetails;

    /**
     * Compares field by field and returns false at the first mismatch. Each reference field passes
     * when both sides are null or when equals on this side's value returns true. Nested DTOs are
     * therefore compared through their own equals methods.
     */
    @Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Requires the exact same runtime class, not instanceof. An instance of a subclass is
		// never equal to a plain BackendTransactionDTO, even with identical field values.
		if (o == null || getClass() != o.getClass()) return false;

		BackendTransactionDTO that = (BackendTransactionDTO) o;

		// The primitive flag is checked first with a plain comparison. The remaining checks follow
		// the null-safe pattern in field-declaration order.
		if (captured != that.captured) return false;
		// Null-safe pattern: if amount is null, the other side must also be null; otherwise
		// amount.equals decides. Example: this.amount = 5.00 and that.amount = 5.0 differ in
		// scale, so this line returns false.
		if (amount != null ? !amount.equals(that.amount) : that.amount != null) return false;
		if (currency != null ? !currency.equals(that.currency) : that.currency != null) return false;
		if (type != null ? !type.equals(that.type) : that.type != null) return false;
		if (internalTypeOverride != null ? !internalTypeOverride.equals(that.internalTypeOverride) : that.internalTypeOverride != null)
			return false;
		if (mode != null ? !mode.equals(that.mode) : that.mode != null) return false;
		if (status != null ? !status.equals(that.status) : that.status != null) return false;
		// Date.equals compares the millisecond instant. Two Dates for the same moment match even
		// when they are different objects.
		if (created != null ? !created.equals(that.created) : that.created != null) return false;
		if (validUntil != null ? !validUntil.equals(that.validUntil) : that.validUntil != null) return false;
		if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null) return false;
		if (groupIdentifier != null ? !groupIdentifier.equals(that.groupIdentifier) : that.groupIdentifier != null)
			return false;
		if (customIdentifier != null ? !customIdentifier.equals(that.customIdentifier) : that.customIdentifier != null)
			return false;
		if (subject != null ? !subject.equals(that.subject) : that.subject != null) return false;
		if (statementDescriptor != null ? !statementDescriptor.equals(that.statementDescriptor) : that.statementDescriptor != null)
			return false;
		if (referencedTransactionIdentifier != null ? !referencedTransactionIdentifier.equals(that.referencedTransactionIdentifier) : that.referencedTransactionIdentifier != null)
			return false;
		if (details != null ? !details.equals(that.details) : that.details != null) return false;
		if (processingDetails != null ? !processingDetails.equals(that.processingDetails) : that.processingDetails != null)
			return false;
		if (receiptDetails != null ? !receiptDetails.equals(that.receiptDetails) : that.receiptDetails != null)
			return false;
		if (locationDetails != null ? !locationDetails.equals(that.locationDetails) : that.locationDetails != null)
			return false;
		if (paymentDetails != null ? !paymentDetails.equals(that.paymentDetails) : that.paymentDetails != null)
			return false;
		if (statusDetails != null ? !statusDetails.equals(that.statusDetails) : that.statusDetails != null)
			return false;
		if (refundDetails != null ? !refundDetails.equals(that.refundDetails) : that.refundDetails != null)
			return false;
		if (clearingDetails != null ? !clearingDetails.equals(that.clearingDetails) : that.clearingDetails != null)
			return false;
		if (cardDetails != null ? !cardDetails.equals(that.cardDetails) : that.cardDetails != null) return false;
		if (shopperDetails != null ? !shopperDetails.equals(that.shopperDetails) : that.shopperDetails != null)
			return false;
		if (previousTransaction != null ? !previousTransaction.equals(that.previousTransaction) : that.previousTransaction != null)
			return false;
		if (dccDetails != null ? !dccDetails.equals(that.dccDetails) : that.dccDetails != null) return false;
		if (avsDetails != null ? !avsDetails.equals(that.avsDetails) : that.avsDetails != null) return false;
		if (verificationResults != null ? !verificationResults.equals(that.verificationResults) : that.verificationResults != null)
			return false;
		if (workflow != null ? !workflow.equals(that.workflow) : that.workflow != null) return false;
		if (alternativePaymentMethod != null ? !alternativePaymentMethod.equals(that.alternativePaymentMethod) : that.alternativePaymentMethod != null)
			return false;
		if (createdTimeZoned != null ? !createdTimeZoned.equals(that.createdTimeZoned) : that.createdTimeZoned != null)
			return false;
        if (localTimeZone != null ? !localTimeZone.equals(that.localTimeZone) : that.localTimeZone != null)
			return false;
		if (giftCardDetails != null ? !giftCardDetails.equals(that.giftCardDetails) : that.giftCardDetails != null)
			return false;
        if (typeDetails != null ? !typeDetails.equals(that.typeDetails) : that.typeDetails != null)
            return false;
        if (incrementalAuthorizationDetails != null ? !incrementalAuthorizationDetails.equals(that.incrementalAuthorizationDetails) : that.incrementalAuthorizationDetails != null)
            return false;

		// The last field is returned directly instead of checked with an if. Reaching this line
		// means every earlier field matched, so the result rests on encryptedDataDTO alone.
		return encryptedDataDTO != null ? encryptedDataDTO.equals(that.encryptedDataDTO) : that.encryptedDataDTO == null;
	}

    public BackendTransactionAlternativePaymentMethodDTO getAlternativePaymentMethod() {
        return alternativePaymentMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BackendAvsDetailsDTO getAvsDetails() {
        return avsDetails;
    }

    public BackendCardDetailsDTO getCardDetails() {
        return cardDetails;
    }

    public BackendClearingDetailsDTO getClearingDetails() {
        return clearingDetails;
    }

    public Date getCreated() {
        return created;
    }

    public String getCreatedTimeZoned() {
        return createdTimeZoned;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomIdentifier() {
        return customIdentifier;
    }

    public BackendDccDTO getDccDetails() {
        return dccDetails;
    }

    public BackendTransactionDetailsDTO getDetails() {
        return details;
    }

    /**
     * Returns the object stored in encryptedDataDTO. The name differs from the field, so search by
     * the field name as well as the accessor name when tracing usages.
     */
    public BackendEncryptedDataDTO getEncryptedData() {
        return encryptedDataDTO;
    }

    public BackendGiftCardDetailsDTO getGiftCardDetails() {
        return giftCardDetails;
    }

    public String getGroupIdentifier() {
        return groupIdentifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public BackendIncrementalAuthorizationDetailsDTO getIncrementalAuthorizationDetails() {
        return incrementalAuthorizationDetails;
    }

    public String getInternalTypeOverride() {
        return internalTypeOverride;
    }

    public String getLocalTimeZone() {
        return localTimeZone;
    }

    public BackendLocationDetailsDTO getLocationDetails() {
        return locationDetails;
    }

    public String getMode() {
        return mode;
    }

    public BackendPaymentDetailsDTO getPaymentDetails() {
        return paymentDetails;
    }

    public BackendPreviousTransactionDTO getPreviousTransaction() {
        return previousTransaction;
    }

    public BackendProcessingDetailsDTO getProcessingDetails() {
        return processingDetails;
    }

    public BackendReceiptDetailsDTO getReceiptDetails() {
        return receiptDetails;
    }

    public String getReferencedTransactionIdentifier() {
        return referencedTransactionIdentifier;
    }

    public BackendRefundDetailsDTO getRefundDetails() {
        return refundDetails;
    }

    public BackendShopperDetailsDTO getShopperDetails() {
        return shopperDetails;
    }

    public String getStatementDescriptor() {
        return statementDescriptor;
    }

    public String getStatus() {
        return status;
    }

    public BackendStatusDetailsDTO getStatusDetails() {
        return statusDetails;
    }

    public String getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }

    public BackendTransactionTypeDetailsDTO getTypeDetails() {
        return typeDetails;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public BackendTransactionVerificationResultsDTO getVerificationResults() {
        return verificationResults;
    }

    public String getWorkflow() {
        return workflow;
    }

    /**
     * Folds every field into one int by repeated multiply-by-31-and-add. It uses the same fields
     * as equals, so equal objects always get the same hash. Field order differs from equals here
     * (encryptedDataDTO comes before typeDetails), which does not matter for consistency. Because
     * the fields are mutable, changing any of them while the instance sits in a HashSet or serves
     * as a HashMap key leaves it under a stale hash.
     */
    @Override
	public int hashCode() {
		// Null fields contribute 0. A fresh instance with every reference null and captured false
		// therefore hashes to 0, since each step computes 31 * 0 + 0.
		int result = amount != null ? amount.hashCode() : 0;
		result = 31 * result + (currency != null ? currency.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + (internalTypeOverride != null ? internalTypeOverride.hashCode() : 0);
		result = 31 * result + (mode != null ? mode.hashCode() : 0);
		result = 31 * result + (status != null ? status.hashCode() : 0);
		result = 31 * result + (created != null ? created.hashCode() : 0);
		result = 31 * result + (validUntil != null ? validUntil.hashCode() : 0);
		result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
		result = 31 * result + (groupIdentifier != null ? groupIdentifier.hashCode() : 0);
		result = 31 * result + (customIdentifier != null ? customIdentifier.hashCode() : 0);
		result = 31 * result + (subject != null ? subject.hashCode() : 0);
		result = 31 * result + (statementDescriptor != null ? statementDescriptor.hashCode() : 0);
		result = 31 * result + (referencedTransactionIdentifier != null ? referencedTransactionIdentifier.hashCode() : 0);
		// The boolean contributes 1 or 0. With captured true and every other field null, result
		// becomes 1 here. It is then multiplied by 31 once per remaining field, overflowing int
		// and wrapping silently. That is expected and harmless for hashing.
		result = 31 * result + (captured ? 1 : 0);
		result = 31 * result + (details != null ? details.hashCode() : 0);
		result = 31 * result + (processingDetails != null ? processingDetails.hashCode() : 0);
		result = 31 * result + (receiptDetails != null ? receiptDetails.hashCode() : 0);
		result = 31 * result + (locationDetails != null ? locationDetails.hashCode() : 0);
		result = 31 * result + (paymentDetails != null ? paymentDetails.hashCode() : 0);
		result = 31 * result + (statusDetails != null ? statusDetails.hashCode() : 0);
		result = 31 * result + (refundDetails != null ? refundDetails.hashCode() : 0);
		result = 31 * result + (clearingDetails != null ? clearingDetails.hashCode() : 0);
		result = 31 * result + (cardDetails != null ? cardDetails.hashCode() : 0);
		result = 31 * result + (shopperDetails != null ? shopperDetails.hashCode() : 0);
		result = 31 * result + (previousTransaction != null ? previousTransaction.hashCode() : 0);
		result = 31 * result + (dccDetails != null ? dccDetails.hashCode() : 0);
		result = 31 * result + (avsDetails != null ? avsDetails.hashCode() : 0);
		result = 31 * result + (verificationResults != null ? verificationResults.hashCode() : 0);
		result = 31 * result + (workflow != null ? workflow.hashCode() : 0);
		result = 31 * result + (alternativePaymentMethod != null ? alternativePaymentMethod.hashCode() : 0);
		result = 31 * result + (createdTimeZoned != null ? createdTimeZoned.hashCode() : 0);
		result = 31 * result + (localTimeZone != null ? localTimeZone.hashCode() : 0);
		result = 31 * result + (giftCardDetails != null ? giftCardDetails.hashCode() : 0);
		// Uses the field directly rather than the getEncryptedData accessor; both refer to the
		// same object.
		result = 31 * result + (encryptedDataDTO != null ? encryptedDataDTO.hashCode() : 0);
        result = 31 * result + (typeDetails != null ? typeDetails.hashCode() : 0);
        result = 31 * result + (incrementalAuthorizationDetails != null ? incrementalAuthorizationDetails.hashCode() : 0);

		return result;
	}

    /**
     * Named with the "is" prefix because the field is a primitive boolean. Jackson recognizes this
     * accessor and exposes the property as "captured".
     */
    public boolean isCaptured() {
        return captured;
    }

    public void setAlternativePaymentMethod(BackendTransactionAlternativePaymentMethodDTO alternativePaymentMethod) {
        this.alternativePaymentMethod = alternativePaymentMethod;
    }

    /**
     * Accepts any BigDecimal, including null, negative values or any scale. No rounding or
     * validation happens here, and the scale passed in is the scale later compared by equals.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setAvsDetails(BackendAvsDetailsDTO avsDetails) {
        this.avsDetails = avsDetails;
    }

    /**
     * Setting false restores the default, but the property is still serialized, since a primitive
     * cannot be null.
     */
    public void setCaptured(boolean captured) {
        this.captured = captured;
    }

    public void setCardDetails(BackendCardDetailsDTO cardDetails) {
        this.cardDetails = cardDetails;
    }

    public void setClearingDetails(BackendClearingDetailsDTO clearingDetails) {
        this.clearingDetails = clearingDetails;
    }

    /**
     * Stores the given Date without copying. Passing null clears the value, and the field then
     * disappears from serialized JSON under NON_NULL.
     */
    public void setCreated(Date created) {
        this.created = created;
    }

    public void setCreatedTimeZoned(String createdTimeZoned) {
        this.createdTimeZoned = createdTimeZoned;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustomIdentifier(String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    public void setDccDetails(BackendDccDTO dccDetails) {
        this.dccDetails = dccDetails;
    }

    public void setDetails(BackendTransactionDetailsDTO details) {
        this.details = details;
    }

    /**
     * Assigns encryptedDataDTO. Deserialization routes the JSON encryptedData property here,
     * because the setter name defines the property.
     */
    public void setEncryptedData(BackendEncryptedDataDTO encryptedDataDTO) {
        this.encryptedDataDTO = encryptedDataDTO;
    }

    public void setGiftCardDetails(BackendGiftCardDetailsDTO giftCardDetails) {
        this.giftCardDetails = giftCardDetails;
    }

    public void setGroupIdentifier(String groupIdentifier) {
        this.groupIdentifier = groupIdentifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setIncrementalAuthorizationDetails(BackendIncrementalAuthorizationDetailsDTO incrementalAuthorizationDetails) {
        this.incrementalAuthorizationDetails = incrementalAuthorizationDetails;
    }

    public void setInternalTypeOverride(String internalTypeOverride) {
        this.internalTypeOverride = internalTypeOverride;
    }

    public void setLocalTimeZone(String localTimeZone) {
        this.localTimeZone = localTimeZone;
    }

    public void setLocationDetails(BackendLocationDetailsDTO locationDetails) {
        this.locationDetails = locationDetails;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPaymentDetails(BackendPaymentDetailsDTO paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public void setPreviousTransaction(BackendPreviousTransactionDTO previousTransaction) {
        this.previousTransaction = previousTransaction;
    }

    public void setProcessingDetails(BackendProcessingDetailsDTO processingDetails) {
        this.processingDetails = processingDetails;
    }

    public void setReceiptDetails(BackendReceiptDetailsDTO receiptDetails) {
        this.receiptDetails = receiptDetails;
    }

    public void setReferencedTransactionIdentifier(String referencedTransactionIdentifier) {
        this.referencedTransactionIdentifier = referencedTransactionIdentifier;
    }

    public void setRefundDetails(BackendRefundDetailsDTO refundDetails) {
        this.refundDetails = refundDetails;
    }

    public void setShopperDetails(BackendShopperDetailsDTO shopperDetails) {
        this.shopperDetails = shopperDetails;
    }

    public void setStatementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
    }

    /**
     * Free-form string; nothing here restricts it to a fixed set of values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusDetails(BackendStatusDetailsDTO statusDetails) {
        this.statusDetails = statusDetails;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeDetails(BackendTransactionTypeDetailsDTO typeDetails) {
        this.typeDetails = typeDetails;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    public void setVerificationResults(BackendTransactionVerificationResultsDTO verificationResults) {
        this.verificationResults = verificationResults;
    }

    public void setWorkflow(String workflow) {
        this.workflow = workflow;
    }

    @Override
	public String toString() {
		// Builds a one-line dump for logs and debugging. Every String field is wrapped in single
		// quotes, so a null String prints as 'null' with quotes. Nested DTOs, Dates and the amount
		// print unquoted through their own toString, which is where the text inside each nested
		// block comes from. Nothing here filters fields, so every value set on the instance,
		// including nested details, appears in the output.
		return "BackendTransactionDTO{" +
				"amount=" + amount +
				", currency='" + currency + '\'' +
				", type='" + type + '\'' +
				", internalTypeOverride='" + internalTypeOverride + '\'' +
				", mode='" + mode + '\'' +
				", status='" + status + '\'' +
				", created=" + created +
				", validUntil=" + validUntil +
				", identifier='" + identifier + '\'' +
				", groupIdentifier='" + groupIdentifier + '\'' +
				", customIdentifier='" + customIdentifier + '\'' +
				", subject='" + subject + '\'' +
				", statementDescriptor='" + statementDescriptor + '\'' +
				", referencedTransactionIdentifier='" + referencedTransactionIdentifier + '\'' +
				", captured=" + captured +
				", details=" + details +
				", processingDetails=" + processingDetails +
				", receiptDetails=" + receiptDetails +
				", locationDetails=" + locationDetails +
				", paymentDetails=" + paymentDetails +
				", statusDetails=" + statusDetails +
				", refundDetails=" + refundDetails +
				", clearingDetails=" + clearingDetails +
				", cardDetails=" + cardDetails +
				", shopperDetails=" + shopperDetails +
				", previousTransaction=" + previousTransaction +
				", dccDetails=" + dccDetails +
				", avsDetails=" + avsDetails +
				", verificationResults=" + verificationResults +
				", workflow='" + workflow + '\'' +
				", alternativePaymentMethod=" + alternativePaymentMethod +
				", createdTimeZoned='" + createdTimeZoned + '\'' +
				", localTimeZone='" + localTimeZone + '\'' +
				", giftCardDetails=" + giftCardDetails +
				", encryptedDataDTO=" + encryptedDataDTO +
                ", typeDetails=" + typeDetails +
                ", incrementalAuthorizationDetails=" + incrementalAuthorizationDetails +
				'}';
	}
}
