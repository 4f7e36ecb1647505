/*
 * Gift card data for a transaction: masked account number, masked track 2, mode, payment scheme
 * and security code. equals and hashCode cover all five fields, including the security code.
 * toString leaves the security code out, so nothing that logs this object, such as the payload's
 * toString, prints it.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.mpos.paymentdetails.PaymentDetailsScheme;

public class BackendGiftCardDataDTO {
    /**
     * This annotation covers only this field: Jackson leaves it out when it is null or an empty
     * string.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String maskedAccountNumber;
    private String maskedTrack2;
    private String mode;
    private PaymentDetailsScheme scheme;
    /**
     * This field takes part in equality and hashing but is not printed by toString.
     */
    private String securityCode;

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackendGiftCardDataDTO that = (BackendGiftCardDataDTO) o;

        if (maskedAccountNumber != null ? !maskedAccountNumber.equals(that.maskedAccountNumber) : that.maskedAccountNumber != null)
            return false;
        if (maskedTrack2 != null ? !maskedTrack2.equals(that.maskedTrack2) : that.maskedTrack2 != null)
            return false;
        if (mode != null ? !mode.equals(that.mode) : that.mode != null) return false;
        // scheme is compared with !=, so it matches only on the same reference.
        if (scheme != that.scheme) return false;
        return securityCode != null ? securityCode.equals(that.securityCode) : that.securityCode == null;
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

    public PaymentDetailsScheme getScheme() {
        return scheme;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    @Override
    public int hashCode() {
        int result = maskedAccountNumber != null ? maskedAccountNumber.hashCode() : 0;
        result = 31 * result + (maskedTrack2 != null ? maskedTrack2.hashCode() : 0);
        result = 31 * result + (mode != null ? mode.hashCode() : 0);
        // The hash still uses the scheme's hashCode. Equal references give equal hashes, so this
        // stays consistent with the != check in equals.
        result = 31 * result + (scheme != null ? scheme.hashCode() : 0);
        result = 31 * result + (securityCode != null ? securityCode.hashCode() : 0);

        return result;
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

    public void setScheme(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    /**
     * securityCode is left out on purpose here, unlike in equals and hashCode.
     */
    @Override
    public String toString() {
        return "BackendGiftCardDataDTO{" +
            "maskedAccountNumber='" + maskedAccountNumber + '\'' +
            ", maskedTrack2='" + maskedTrack2 + '\'' +
            ", mode='" + mode + '\'' +
            ", scheme=" + scheme +
            '}';
    }
}
