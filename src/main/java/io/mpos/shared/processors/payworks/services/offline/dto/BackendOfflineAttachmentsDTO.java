/*
 * JSON wrapper for the attachments of an offline transaction, which here are only the signature; a
 * missing signature is left out of the output.
 */
package io.mpos.shared.processors.payworks.services.offline.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Attachments of an offline transaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendOfflineAttachmentsDTO {

    private BackendOfflineSignatureDTO signature;

    public BackendOfflineSignatureDTO getSignature() {
        return signature;
    }

    public void setSignature(BackendOfflineSignatureDTO signature) {
        this.signature = signature;
    }
}
