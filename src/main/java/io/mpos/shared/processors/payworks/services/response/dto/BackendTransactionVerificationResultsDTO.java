/*
 * Holds three verification results as strings, one each for address, postal code and security
 * code, for Jackson binding; unknown JSON properties are skipped, and null fields are omitted.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Results of the card verification checks.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendTransactionVerificationResultsDTO {

    /**
     * Each result is kept as the raw string from the JSON, not mapped to an enum, so new result
     * values pass through without a code change; null means the result was not in the response.
     */
    private String addressCheckResult;
    private String postalCodeCheckResult;
    private String securityCodeCheckResult;

    public String getAddressCheckResult() {
        return addressCheckResult;
    }

    public void setAddressCheckResult(String addressCheckResult) {
        this.addressCheckResult = addressCheckResult;
    }

    public String getPostalCodeCheckResult() {
        return postalCodeCheckResult;
    }

    public void setPostalCodeCheckResult(String postalCodeCheckResult) {
        this.postalCodeCheckResult = postalCodeCheckResult;
    }

    public String getSecurityCodeCheckResult() {
        return securityCodeCheckResult;
    }

    public void setSecurityCodeCheckResult(String securityCodeCheckResult) {
        this.securityCodeCheckResult = securityCodeCheckResult;
    }
}
