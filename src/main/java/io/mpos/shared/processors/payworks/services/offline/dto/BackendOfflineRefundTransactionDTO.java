/*
 * JSON form of one refund of an offline transaction: identifier, amount, currency code, creation
 * date and status details. OfflineTransactionDtoToTransactionConverter reads these back into a
 * refund transaction, and uses the parent's currency when this refund has none.
 */
package io.mpos.shared.processors.payworks.services.offline.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import io.mpos.shared.processors.payworks.services.response.AmountJsonSerializer;
import io.mpos.shared.processors.payworks.services.response.dto.BackendStatusDetailsDTO;
import java.math.BigDecimal;

/**
 * A refund of an offline transaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendOfflineRefundTransactionDTO {

    private String identifier;
    /**
     * Amounts are written through AmountJsonSerializer instead of Jackson's default BigDecimal
     * output; reading uses the default, as no deserializer is set.
     */
    @JsonSerialize(using = AmountJsonSerializer.class)
    private BigDecimal amount;
    private String currency;
    /**
     * Kept as a string; the converter parses it with its DateFormat and turns a missing or
     * unparseable value into 0.
     */
    private String created;
    private BackendStatusDetailsDTO statusDetails;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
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

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public BackendStatusDetailsDTO getStatusDetails() {
        return statusDetails;
    }

    public void setStatusDetails(BackendStatusDetailsDTO statusDetails) {
        this.statusDetails = statusDetails;
    }
}
