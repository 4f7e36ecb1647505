/*
 * Carries the tip amount and currency of a tip adjustment for Jackson. The amount is written
 * through AmountJsonSerializer, and null fields are omitted.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import io.mpos.shared.processors.payworks.services.response.AmountJsonSerializer;
import java.math.BigDecimal;

/**
 * Payload of a tip adjustment.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendTipAdjustTransactionPayloadDTO {

    /**
     * Only writing goes through AmountJsonSerializer; reading uses Jackson's default BigDecimal
     * handling, and a null tip is left out before the serializer would be called.
     */
    @JsonSerialize(using = AmountJsonSerializer.class)
    private BigDecimal tipAmount;
    private String currency;

    public BigDecimal getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(BigDecimal tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
