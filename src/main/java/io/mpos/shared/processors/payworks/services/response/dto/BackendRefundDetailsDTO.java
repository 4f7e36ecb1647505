/*
 * Carries a transaction's refund state as a Jackson-bound bean: a status and a process string, the
 * amount still refundable, and the list of refund records, each a BackendRefundTransactionDTO.
 * Unknown JSON properties are skipped on reading, and null fields are omitted on writing.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.math.BigDecimal;
import java.util.List;

/**
 * Refund state of a transaction and the refunds made on it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendRefundDetailsDTO {

    private String status;
    private String process;
    /**
     * Kept as BigDecimal so the amount keeps its exact decimal value; it stays null when the JSON
     * has no such field.
     */
    private BigDecimal amountRefundable;
    /**
     * Null, not empty, when the JSON has no list, so callers must check before iterating.
     */
    private List<BackendRefundTransactionDTO> refundTransactions;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public BigDecimal getAmountRefundable() {
        return amountRefundable;
    }

    public void setAmountRefundable(BigDecimal amountRefundable) {
        this.amountRefundable = amountRefundable;
    }

    public List<BackendRefundTransactionDTO> getRefundTransactions() {
        return refundTransactions;
    }

    public void setRefundTransactions(List<BackendRefundTransactionDTO> refundTransactions) {
        this.refundTransactions = refundTransactions;
    }
}
