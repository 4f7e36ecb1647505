/*
 * Holds card fields that come with a transaction: a fingerprint, the masked card number and the
 * scheme, each as an unparsed string. Unknown JSON properties are ignored, and null fields are
 * omitted when written.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Card data beyond the payment details.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendCardDetailsDTO {

    private String fingerprint;
    /**
     * Stored exactly as the server sends it; this class applies no further masking or formatting.
     */
    private String maskedCardNumber;
    private String scheme;

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public void setMaskedCardNumber(String maskedCardNumber) {
        this.maskedCardNumber = maskedCardNumber;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
