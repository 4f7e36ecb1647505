/*
 * Describes one refund made on a transaction as a Jackson-bound bean. It holds the refund's
 * identifier, type, status, amount with currency, creation time, and a nested
 * BackendStatusDetailsDTO with the status code and texts. Unknown JSON properties are ignored on
 * reading, and null fields are dropped on writing.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One refund of a transaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendRefundTransactionDTO {

    private String identifier;
    private String type;
    private String status;
    /**
     * An exact decimal amount; the currency is a separate string, so the two must be read
     * together.
     */
    private BigDecimal amount;
    private String currency;
    /**
     * java.util.Date is mutable and the getter returns the stored instance itself, so changing the
     * returned date changes this object.
     */
    private Date created;
    private BackendStatusDetailsDTO statusDetails;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public BackendStatusDetailsDTO getStatusDetails() {
        return statusDetails;
    }

    public void setStatusDetails(BackendStatusDetailsDTO statusDetails) {
        this.statusDetails = statusDetails;
    }
}
