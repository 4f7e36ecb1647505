/*
 * Describes the card side of a transaction, with its EMV data nested in a separate object. All
 * scalar values are strings, and Jackson skips unknown keys when reading and omits nulls when
 * writing.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The card data of a transaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendPaymentDetailsDTO {

    private String scheme;
    private String source;
    /**
     * Only masked forms of the account and track 2 are held; both are stored exactly as received.
     */
    private String maskedAccount;
    private String maskedTrack2;
    private String cardholderName;
    /**
     * Month and year are separate strings, so padding such as "03" rather than "3" is kept as
     * sent; no date check happens here.
     */
    private String expiryMonth;
    private String expiryYear;
    /**
     * The two verification fields are not linked by the class; each is set and sent on its own.
     */
    private String customerVerification;
    /**
     * Stored as free text; nothing here checks it against the source value.
     */
    private String fallbackReason;
    private String additionalCustomerVerification;
    /**
     * A nested EMV block; when null, its key is omitted from the output.
     */
    private BackendPaymentDetailsIccDataDTO iccData;

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getMaskedAccount() {
        return maskedAccount;
    }

    public void setMaskedAccount(String maskedAccount) {
        this.maskedAccount = maskedAccount;
    }

    public String getMaskedTrack2() {
        return maskedTrack2;
    }

    public void setMaskedTrack2(String maskedTrack2) {
        this.maskedTrack2 = maskedTrack2;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getCustomerVerification() {
        return customerVerification;
    }

    public void setCustomerVerification(String customerVerification) {
        this.customerVerification = customerVerification;
    }

    public String getFallbackReason() {
        return fallbackReason;
    }

    public void setFallbackReason(String fallbackReason) {
        this.fallbackReason = fallbackReason;
    }

    public String getAdditionalCustomerVerification() {
        return additionalCustomerVerification;
    }

    public void setAdditionalCustomerVerification(String additionalCustomerVerification) {
        this.additionalCustomerVerification = additionalCustomerVerification;
    }

    public BackendPaymentDetailsIccDataDTO getIccData() {
        return iccData;
    }

    public void setIccData(BackendPaymentDetailsIccDataDTO iccData) {
        this.iccData = iccData;
    }
}
