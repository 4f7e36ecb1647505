/*
 * Holds the fields sent when a pre-authorised transaction is captured: amount, currency, a custom
 * identifier and a subject. When written to JSON, any field left null is omitted, so a capture can
 * set only the values it needs. Unknown properties are ignored when reading.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import io.mpos.shared.processors.payworks.services.response.AmountJsonSerializer;
import java.math.BigDecimal;

/**
 * Payload of a capture of a pre-authorised transaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendCaptureTransactionPayloadDTO {

    /**
     * Only serialization goes through AmountJsonSerializer. Reading still uses Jackson's default
     * BigDecimal handling. Scale is kept as given, since no rounding happens in this class.
     */
    @JsonSerialize(using = AmountJsonSerializer.class)
    private BigDecimal amount;
    private String currency;
    private String customIdentifier;
    private String subject;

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

    public String getCustomIdentifier() {
        return customIdentifier;
    }

    public void setCustomIdentifier(String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
