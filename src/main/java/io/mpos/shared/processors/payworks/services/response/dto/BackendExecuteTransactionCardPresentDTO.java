/*
 * Carries the card-present part of a transaction payload: scheme, masked account number and track
 * 2, mode, fallback reason, ICC data, three encrypted blocks (sred, pin, mac), verification
 * method, expiry, reader, bypassed verification methods and cardholder presence. Jackson
 * serialization drops null properties, and drops the masked account number also when it is empty.
 * equals and hashCode cover all fifteen fields, so a new field must go into both, and into
 * toString, to keep them in step.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.mpos.shared.processors.payworks.services.response.CardHolderPresenceType;

import java.util.Objects;
import java.util.Set;

/**
 * Class-level NON_NULL makes Jackson leave out every property whose value is null instead of
 * writing JSON null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BackendExecuteTransactionCardPresentDTO {
    private String paymentScheme;
    /**
     * NON_EMPTY replaces the class rule for this property only, so an empty string is left out as
     * well as null.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String maskedAccountNumber;
    private String maskedTrack2;
    private String mode;
    private String fallbackReason;
    private BackendExecuteTransactionIccDataDTO iccData;
    /**
     * sred, pin and mac share one type, so each is a data string plus a KSN string; only the field
     * holding them tells them apart.
     */
    private BackendExecuteTransactionEncryptedDataDTO sred;
    private BackendExecuteTransactionEncryptedDataDTO pin;
    private BackendExecuteTransactionEncryptedDataDTO mac;
    private String verificationMethod;
    /**
     * Expiry month and year are kept as strings. Padding and format are whatever the caller set,
     * and nothing here checks them.
     */
    private String expiryMonth;
    private String expiryYear;
    private BackendExecuteTransactionReaderDataDTO reader;
    /**
     * Held by reference: the setter stores the caller's set and the getter returns that same set.
     * Later changes to it change what equals and hashCode report.
     */
    private Set<String> bypassedVerificationMethods;
    private CardHolderPresenceType cardHolderPresence;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackendExecuteTransactionCardPresentDTO that = (BackendExecuteTransactionCardPresentDTO) o;

        // Objects.equals treats two nulls as equal and a single null as unequal, so an unset field
        // matches only an unset field.
        if (!Objects.equals(paymentScheme, that.paymentScheme)) return false;
        if (!Objects.equals(maskedAccountNumber, that.maskedAccountNumber)) return false;
        if (!Objects.equals(maskedTrack2, that.maskedTrack2)) return false;
        if (!Objects.equals(mode, that.mode)) return false;
        if (!Objects.equals(fallbackReason, that.fallbackReason)) return false;
        if (!Objects.equals(iccData, that.iccData)) return false;
        if (!Objects.equals(sred, that.sred)) return false;
        if (!Objects.equals(pin, that.pin)) return false;
        if (!Objects.equals(mac, that.mac)) return false;
        if (!Objects.equals(verificationMethod, that.verificationMethod))
            return false;
        if (!Objects.equals(expiryMonth, that.expiryMonth)) return false;
        if (!Objects.equals(expiryYear, that.expiryYear)) return false;
        if (!Objects.equals(reader, that.reader)) return false;
        if (!Objects.equals(cardHolderPresence, that.cardHolderPresence))
            return false;
        // Set equality goes by contents, so two different Set implementations holding the same
        // strings compare equal.
        return Objects.equals(bypassedVerificationMethods, that.bypassedVerificationMethods);
    }

    public Set<String> getBypassedVerificationMethods() {
        return bypassedVerificationMethods;
    }

    public CardHolderPresenceType getCardHolderPresence() {
        return cardHolderPresence;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public String getFallbackReason() {
        return fallbackReason;
    }

    public BackendExecuteTransactionIccDataDTO getIccData() {
        return iccData;
    }

    public BackendExecuteTransactionEncryptedDataDTO getMac() {
        return mac;
    }

    public String getMaskedAccountNumber() {
        return maskedAccountNumber;
    }

    public String getMaskedTrack2() {
        return maskedTrack2;
    }

    public String getMode() {
        return mode;
    }

    public String getPaymentScheme() {
        return paymentScheme;
    }

    public BackendExecuteTransactionEncryptedDataDTO getPin() {
        return pin;
    }

    public BackendExecuteTransactionReaderDataDTO getReader() {
        return reader;
    }

    public BackendExecuteTransactionEncryptedDataDTO getSred() {
        return sred;
    }

    public String getVerificationMethod() {
        return verificationMethod;
    }

    @Override
    public int hashCode() {
        // Folds the fields in with multiplier 31 in declaration order, and int overflow wraps
        // silently. With every field null the result is 0. With only cardHolderPresence set to an
        // object whose hash is h, the earlier zeros leave result = h.
        int result = paymentScheme != null ? paymentScheme.hashCode() : 0;
        result = 31 * result + (maskedAccountNumber != null ? maskedAccountNumber.hashCode() : 0);
        result = 31 * result + (maskedTrack2 != null ? maskedTrack2.hashCode() : 0);
        result = 31 * result + (mode != null ? mode.hashCode() : 0);
        result = 31 * result + (fallbackReason != null ? fallbackReason.hashCode() : 0);
        result = 31 * result + (iccData != null ? iccData.hashCode() : 0);
        result = 31 * result + (sred != null ? sred.hashCode() : 0);
        result = 31 * result + (pin != null ? pin.hashCode() : 0);
        result = 31 * result + (mac != null ? mac.hashCode() : 0);
        result = 31 * result + (verificationMethod != null ? verificationMethod.hashCode() : 0);
        result = 31 * result + (expiryMonth != null ? expiryMonth.hashCode() : 0);
        result = 31 * result + (expiryYear != null ? expiryYear.hashCode() : 0);
        result = 31 * result + (reader != null ? reader.hashCode() : 0);
        // Here bypassedVerificationMethods comes before cardHolderPresence, the reverse of equals.
        // Order does not matter for equality, but reordering these lines changes every hash value.
        result = 31 * result + (bypassedVerificationMethods != null ? bypassedVerificationMethods.hashCode() : 0);
        result = 31 * result + (cardHolderPresence != null ? cardHolderPresence.hashCode() : 0);
        return result;
    }

    public void setBypassedVerificationMethods(final Set<String> bypassedVerificationMethods) {
        this.bypassedVerificationMethods = bypassedVerificationMethods;
    }

    public void setCardHolderPresence(final CardHolderPresenceType cardHolderPresence) {
        this.cardHolderPresence = cardHolderPresence;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public void setFallbackReason(String fallbackReason) {
        this.fallbackReason = fallbackReason;
    }

    public void setIccData(BackendExecuteTransactionIccDataDTO iccData) {
        this.iccData = iccData;
    }

    public void setMac(BackendExecuteTransactionEncryptedDataDTO mac) {
        this.mac = mac;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        this.maskedAccountNumber = maskedAccountNumber;
    }

    public void setMaskedTrack2(String maskedTrack2) {
        this.maskedTrack2 = maskedTrack2;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPaymentScheme(String paymentScheme) {
        this.paymentScheme = paymentScheme;
    }

    public void setPin(BackendExecuteTransactionEncryptedDataDTO pin) {
        this.pin = pin;
    }

    public void setReader(BackendExecuteTransactionReaderDataDTO reader) {
        this.reader = reader;
    }

    public void setSred(BackendExecuteTransactionEncryptedDataDTO sred) {
        this.sred = sred;
    }

    public void setVerificationMethod(String verificationMethod) {
        this.verificationMethod = verificationMethod;
    }

    @Override
    public String toString() {
        // Nested DTOs print through their own toString. The ICC data class does not override it,
        // so iccData shows as its class name, '@' and its hash in hex.
        return "BackendExecuteTransactionCardPresentDTO{" +
                "paymentScheme='" + paymentScheme + '\'' +
                ", maskedAccountNumber='" + maskedAccountNumber + '\'' +
                ", maskedTrack2='" + maskedTrack2 + '\'' +
                ", mode='" + mode + '\'' +
                ", fallbackReason='" + fallbackReason + '\'' +
                ", iccData=" + iccData +
                ", sred=" + sred +
                ", pin=" + pin +
                ", mac=" + mac +
                ", verificationMethod='" + verificationMethod + '\'' +
                ", expiryMonth='" + expiryMonth + '\'' +
                ", expiryYear='" + expiryYear + '\'' +
                ", reader=" + reader +
                ", bypassedVerificationMethods=" + bypassedVerificationMethods +
                ", cardHolderPresence=" + cardHolderPresence +
                '}';
    }
}
