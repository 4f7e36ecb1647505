/*
 * Holds an application fee, an included tip amount, and a metadata string map of a transaction for
 * Jackson binding. Unknown JSON properties are skipped, and null fields are omitted when writing.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.math.BigDecimal;
import java.util.Map;

/**
 * Amount details and metadata of a transaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendTransactionDetailsDTO {

    private BigDecimal applicationFee;
    /**
     * Stored exactly as given; this class computes no total from the fee and the tip.
     */
    private BigDecimal includedTipAmount;
    /**
     * Null when the JSON has no metadata, so callers check it before a lookup.
     */
    private Map<String, String> metadata;

    public BigDecimal getApplicationFee() {
        return applicationFee;
    }

    public void setApplicationFee(BigDecimal applicationFee) {
        this.applicationFee = applicationFee;
    }

    public BigDecimal getIncludedTipAmount() {
        return includedTipAmount;
    }

    public void setIncludedTipAmount(BigDecimal includedTipAmount) {
        this.includedTipAmount = includedTipAmount;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }
}
