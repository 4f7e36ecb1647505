/*
 * Carries the data of finalizing or voiding a transaction session: transaction and session
 * identifiers, a status details code, a captured flag, a time zone offset string, and a nested
 * BackendPaymentDetailsDTO. Jackson binds it through the accessors, ignores unknown properties,
 * and omits null fields.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Payload of a finalize or void of a transaction session.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendVoidFinalizeTransactionPayloadDTO {

    private String transactionIdentifier;
    private String sessionIdentifier;
    private String statusDetailsCode;
    /**
     * A boxed Boolean, so it has three states (true, false and null); a null value is left out of
     * the written JSON rather than sent as false.
     */
    private Boolean captured;
    /**
     * Kept as a string exactly as set; no parsing or offset arithmetic is done here.
     */
    private String timeZoneOffset;
    private BackendPaymentDetailsDTO paymentDetails;

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public String getSessionIdentifier() {
        return sessionIdentifier;
    }

    public void setSessionIdentifier(String sessionIdentifier) {
        this.sessionIdentifier = sessionIdentifier;
    }

    public String getStatusDetailsCode() {
        return statusDetailsCode;
    }

    public void setStatusDetailsCode(String statusDetailsCode) {
        this.statusDetailsCode = statusDetailsCode;
    }

    public Boolean getCaptured() {
        return captured;
    }

    public void setCaptured(Boolean captured) {
        this.captured = captured;
    }

    public String getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public void setTimeZoneOffset(String timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public BackendPaymentDetailsDTO getPaymentDetails() {
        return paymentDetails;
    }

    public void setPaymentDetails(BackendPaymentDetailsDTO paymentDetails) {
        this.paymentDetails = paymentDetails;
    }
}
