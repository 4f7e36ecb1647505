/*
 * Holds the clearing data of a transaction as five plain strings: merchant, terminal and
 * transaction identifiers, authorization code and an original identifier. Jackson fills them from
 * the reply, ignores unknown properties and omits null fields when writing. No field is checked or
 * parsed here, so absent values simply stay null.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Clearing data of a transaction.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendClearingDetailsDTO {

    /**
     * This merchant identifier is separate from the one in the account login reply; the two are
     * not linked in this class.
     */
    private String merchantIdentifier;
    private String terminalIdentifier;
    private String transactionIdentifier;
    private String authorizationCode;
    /**
     * Null whenever the reply has no such property; callers must allow for that.
     */
    private String originalIdentifier;

    public String getMerchantIdentifier() {
        return merchantIdentifier;
    }

    public void setMerchantIdentifier(String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }

    public String getTerminalIdentifier() {
        return terminalIdentifier;
    }

    public void setTerminalIdentifier(String terminalIdentifier) {
        this.terminalIdentifier = terminalIdentifier;
    }

    public String getTransactionIdentifier() {
        return transactionIdentifier;
    }

    public void setTransactionIdentifier(String transactionIdentifier) {
        this.transactionIdentifier = transactionIdentifier;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public String getOriginalIdentifier() {
        return originalIdentifier;
    }

    public void setOriginalIdentifier(String originalIdentifier) {
        this.originalIdentifier = originalIdentifier;
    }
}
