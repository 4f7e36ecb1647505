/*
 * Holds the set of PaymentDetailsScheme values from a backend DCC options payload and compares
 * objects by that set alone. The constructor starts it empty, and equals, hashCode and toString
 * each read only this one field.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import io.mpos.paymentdetails.PaymentDetailsScheme;

import java.util.EnumSet;

public class BackendDccOptionsDTO {
    /**
     * Package-private and not final, so code in this package or the setter can replace it,
     * including with null.
     */
    EnumSet<PaymentDetailsScheme> supportedSchemes;

    /**
     * Starting from EnumSet.noneOf lets two freshly built objects compare equal. The getter also
     * returns an empty set rather than null until setSupportedSchemes is called.
     */
    public BackendDccOptionsDTO() {
        this.supportedSchemes = EnumSet.noneOf(PaymentDetailsScheme.class);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackendDccOptionsDTO that = (BackendDccOptionsDTO) o;

        // EnumSet equality goes by contents, so two objects holding different set instances with
        // the same schemes are equal.
        return supportedSchemes != null ? supportedSchemes.equals(that.supportedSchemes) : that.supportedSchemes == null;
    }

    public EnumSet<PaymentDetailsScheme> getSupportedSchemes() {
        return supportedSchemes;
    }

    @Override
    public int hashCode() {
        return supportedSchemes != null ? supportedSchemes.hashCode() : 0;
    }

    public void setSupportedSchemes(EnumSet<PaymentDetailsScheme> supportedSchemes) {
        this.supportedSchemes = supportedSchemes;
    }

    @Override
    public String toString() {
        return "BackendDccOptionsDTO{" +
                "supportedSchemes='" + supportedSchemes + '\'' +
                '}';
    }
}
