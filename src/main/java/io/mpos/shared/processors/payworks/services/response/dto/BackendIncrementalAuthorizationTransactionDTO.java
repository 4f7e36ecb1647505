/*
 * Describes one incremental authorization as returned for a transaction, with its amount,
 * currency, creation time and nested status details. Jackson reads it with unknown keys ignored
 * and writes it with null fields left out.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import io.mpos.shared.processors.payworks.services.response.AmountJsonSerializer;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One incremental authorization of a transaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendIncrementalAuthorizationTransactionDTO {

    private String identifier;
    private String status;
    /**
     * Only writing goes through AmountJsonSerializer; reading uses Jackson's default BigDecimal
     * handling, so the two paths need not produce the same text.
     */
    @JsonSerialize(using = AmountJsonSerializer.class)
    private BigDecimal amount;
    /**
     * Kept as a separate string from amount; the class does not link or check the two.
     */
    private String currency;
    /**
     * No format annotation is given, so how this Date is read and written depends on the mapper's
     * date settings.
     */
    private Date created;
    /**
     * A nested object read with its own class's rules; null when the response has none, and then
     * omitted when written.
     */
    private BackendStatusDetailsDTO statusDetails;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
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
