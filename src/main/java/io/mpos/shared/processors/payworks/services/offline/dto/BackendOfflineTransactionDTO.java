/*
 * JSON form of one offline transaction inside a batch submission: its identifier, configuration,
 * creation date and status details, the card-present data, attachments, request parameters and any
 * refunds. Every member is a plain getter and setter pair with no checks; nulls are dropped on
 * writing and unknown fields are ignored on reading.
 */
package io.mpos.shared.processors.payworks.services.offline.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionCardPresentDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendStatusDetailsDTO;
import java.util.List;

/**
 * An offline transaction as it is submitted.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendOfflineTransactionDTO {

    private String identifier;
    private String configuration;
    /**
     * A date string, neither parsed nor checked here.
     */
    private String created;
    private BackendStatusDetailsDTO statusDetails;
    /**
     * Reuses BackendExecuteTransactionCardPresentDTO, so the card fields have the same JSON shape
     * as wherever else that DTO is used.
     */
    private BackendExecuteTransactionCardPresentDTO cardPresent;
    private BackendOfflineAttachmentsDTO attachments;
    /**
     * The same BackendTransactionParametersDTO type from which the converter takes the amount,
     * currency, type and details.
     */
    private BackendTransactionParametersDTO parameters;
    /**
     * A null list is left out of the JSON, while an empty list is written as an empty array.
     */
    private List<BackendOfflineRefundTransactionDTO> refundTransactions;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getConfiguration() {
        return configuration;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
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

    public BackendExecuteTransactionCardPresentDTO getCardPresent() {
        return cardPresent;
    }

    public void setCardPresent(BackendExecuteTransactionCardPresentDTO cardPresent) {
        this.cardPresent = cardPresent;
    }

    public BackendOfflineAttachmentsDTO getAttachments() {
        return attachments;
    }

    public void setAttachments(BackendOfflineAttachmentsDTO attachments) {
        this.attachments = attachments;
    }

    public BackendTransactionParametersDTO getParameters() {
        return parameters;
    }

    public void setParameters(BackendTransactionParametersDTO parameters) {
        this.parameters = parameters;
    }

    public List<BackendOfflineRefundTransactionDTO> getRefundTransactions() {
        return refundTransactions;
    }

    public void setRefundTransactions(List<BackendOfflineRefundTransactionDTO> refundTransactions) {
        this.refundTransactions = refundTransactions;
    }
}
