/*
 * Describes an offline transaction for the backend: its amount and currency, free-text
 * identifiers, type and optional nested details. Jackson leaves out every null property when
 * writing and ignores unknown ones when reading, so a partly filled object serializes to only the
 * fields that were set.
 */
package io.mpos.shared.processors.payworks.services.offline.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import io.mpos.shared.processors.payworks.services.response.AmountJsonSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionDetailsDTO;
import java.math.BigDecimal;

/**
 * Parameters of an offline transaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendTransactionParametersDTO {

    /**
     * AmountJsonSerializer writes the value through toPlainString, so an amount held with a
     * negative scale, such as 1E+1, goes out as 10 and never in exponent form. A null amount is
     * skipped by NON_NULL inclusion before the serializer is reached.
     */
    @JsonSerialize(using = AmountJsonSerializer.class)
    private BigDecimal amount;
    private String currency;
    private String subject;
    private String customIdentifier;
    private String statementDescriptor;
    /**
     * The type is a plain string and is not checked here against any list of allowed values.
     */
    private String type;
    /**
     * The details reuse the DTO of the online transaction flow, so fee, tip and metadata have the
     * same shape in both paths.
     */
    private BackendTransactionDetailsDTO details;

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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCustomIdentifier() {
        return customIdentifier;
    }

    public void setCustomIdentifier(String customIdentifier) {
        this.customIdentifier = customIdentifier;
    }

    public String getStatementDescriptor() {
        return statementDescriptor;
    }

    public void setStatementDescriptor(String statementDescriptor) {
        this.statementDescriptor = statementDescriptor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BackendTransactionDetailsDTO getDetails() {
        return details;
    }

    public void setDetails(BackendTransactionDetailsDTO details) {
        this.details = details;
    }
}
