/*
 * Holds the server's answer for one submitted offline transaction: the identifier it is known by,
 * its status details and its refund details. Because of NON_NULL inclusion, parts that are null
 * are left out when this is written. Because unknown properties are ignored, fields the server
 * adds later do not break parsing.
 */
package io.mpos.shared.processors.payworks.services.offline.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import io.mpos.shared.processors.payworks.services.response.dto.BackendRefundDetailsDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendStatusDetailsDTO;

/**
 * Server state of one submitted offline transaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendSubmittedTransactionDTO {

    private String identifier;
    /**
     * This may be null when the server sends no status block, so callers must check it before
     * reading the code or texts.
     */
    private BackendStatusDetailsDTO statusDetails;
    /**
     * This is null unless the server sends a refund block, as with the status details above.
     */
    private BackendRefundDetailsDTO refundDetails;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public BackendStatusDetailsDTO getStatusDetails() {
        return statusDetails;
    }

    public void setStatusDetails(BackendStatusDetailsDTO statusDetails) {
        this.statusDetails = statusDetails;
    }

    public BackendRefundDetailsDTO getRefundDetails() {
        return refundDetails;
    }

    public void setRefundDetails(BackendRefundDetailsDTO refundDetails) {
        this.refundDetails = refundDetails;
    }
}
