/*
 * Holds a transaction's clearing data as a mutable value that implements ClearingDetails: the
 * institute, two transaction identifiers, the completion time, the authorization code, the
 * merchant and terminal ids, and a status text. Values arrive either one at a time through the
 * setters or all at once through copyFrom, and are read back through the interface getters. equals
 * and hashCode both use all eight fields, so two instances filled from the same source compare
 * equal and hash alike.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.receipts.ClearingDetails;

import java.util.Date;

public class DefaultClearingDetails implements ClearingDetails {

    /**
     * These fields are package-private, so other classes in this package can read and write them
     * directly without going through the setters.
     */
    String institute;
    String transactionIdentifier;
    String originalTransactionIdentifier;
    Date completed;
    String authorizationCode;
    String merchantId;
    String terminalId;
    String statusText;

    /**
     * Overwrites every field with the source's getter values, nulls included, so nothing set
     * earlier survives. The Date is assigned as returned and is not cloned here. A null source
     * throws NullPointerException on the first getter call.
     */
    public void copyFrom(final ClearingDetails clearingDetails) {
        institute = clearingDetails.getInstitute();
        transactionIdentifier = clearingDetails.getTransactionIdentifier();
        originalTransactionIdentifier = clearingDetails.getOriginalTransactionIdentifier();
        completed = clearingDetails.getCompleted();
        authorizationCode = clearingDetails.getAuthorizationCode();
        merchantId = clearingDetails.getMerchantId();
        terminalId = clearingDetails.getTerminalId();
        statusText = clearingDetails.getStatusText();
    }

    public void setInstitute(final String institute) {
        this.institute = institute;
    }

    public void setCompleted(final Date completed) {
        this.completed = completed;
    }

    public void setTransactionIdentifier(final String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public void setOriginalTransactionIdentifier(final String originalTransactionIdentifier) {
        this.originalTransactionIdentifier = originalTransactionIdentifier;
    }

    public void setAuthorizationCode(final String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setMerchantId(final String merchantId) {
        this.merchantId = merchantId;
    }

    public void setTerminalId(final String terminalId) {
        this.terminalId = terminalId;
    }

    public void setStatusText(final String statusText) {
        this.statusText = statusText;
    }

    @Override
    public String getAuthorizationCode() {
        return authorizationCode;
    }

    @Override
    public Date getCompleted() {
        return completed;
    }

    @Override
    public String getInstitute() {
        return institute;
    }

    @Override
    public String getMerchantId() {
        return merchantId;
    }

    @Override
    public String getOriginalTransactionIdentifier() {
        return originalTransactionIdentifier;
    }

    @Override
    public String getStatusText() {
        return statusText;
    }

    @Override
    public String getTerminalId() {
        return terminalId;
    }

    @Override
    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so a subclass instance is never equal to a
        // DefaultClearingDetails, even when all fields match.
        if (o == null || getClass() != o.getClass()) return false;

        DefaultClearingDetails that = (DefaultClearingDetails) o;

        // Each field check treats two nulls as equal and a null against a non-null as different.
        // The first mismatch returns false.
        if (institute != null ? !institute.equals(that.institute) : that.institute != null)
            return false;
        if (transactionIdentifier != null ? !transactionIdentifier.equals(that.transactionIdentifier) : that.transactionIdentifier != null)
            return false;
        if (originalTransactionIdentifier != null ? !originalTransactionIdentifier.equals(that.originalTransactionIdentifier) : that.originalTransactionIdentifier != null)
            return false;
        if (completed != null ? !completed.equals(that.completed) : that.completed != null)
            return false;
        if (authorizationCode != null ? !authorizationCode.equals(that.authorizationCode) : that.authorizationCode != null)
            return false;
        if (merchantId != null ? !merchantId.equals(that.merchantId) : that.merchantId != null)
            return false;
        if (terminalId != null ? !terminalId.equals(that.terminalId) : that.terminalId != null)
            return false;
        // The last field's comparison is returned directly, so the result is true only when all
        // eight fields matched.
        return statusText != null ? statusText.equals(that.statusText) : that.statusText == null;

    }

    @Override
    public int hashCode() {
        // Combines the same eight fields as equals, in the same order, with multiplier 31 and 0
        // for null, which keeps equal objects on equal hashes. With every field null the result is
        // 0. With only statusText set it is just statusText.hashCode(), because the last field is
        // added without a further multiplication. Overflow wraps silently as int arithmetic does.
        int result = institute != null ? institute.hashCode() : 0;
        result = 31 * result + (transactionIdentifier != null ? transactionIdentifier.hashCode() : 0);
        result = 31 * result + (originalTransactionIdentifier != null ? originalTransactionIdentifier.hashCode() : 0);
        result = 31 * result + (completed != null ? completed.hashCode() : 0);
        result = 31 * result + (authorizationCode != null ? authorizationCode.hashCode() : 0);
        result = 31 * result + (merchantId != null ? merchantId.hashCode() : 0);
        result = 31 * result + (terminalId != null ? terminalId.hashCode() : 0);
        result = 31 * result + (statusText != null ? statusText.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix (mInstitute, mTerminalId and so on) that differs from the
        // field names, and null fields print as the text null.
        return "DefaultClearingDetails{" +
                "mInstitute='" + institute + '\'' +
                ", mTransactionIdentifier='" + transactionIdentifier + '\'' +
                ", mOriginalTransactionIdentifier='" + originalTransactionIdentifier + '\'' +
                ", mCompleted=" + completed +
                ", mAuthorizationCode='" + authorizationCode + '\'' +
                ", mMerchantId='" + merchantId + '\'' +
                ", mTerminalId='" + terminalId + '\'' +
                ", mStatusText='" + statusText + '\'' +
                '}';
    }
}
