/*
 * Holds four card strings for a currency conversion lookup; Jackson fills them through the setters
 * and writes them through the getters, so each JSON key matches the field name.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Card data sent for a currency conversion lookup.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendDccCardDTO {

    /**
     * Only a masked account number is held here, stored as given with no format check; a null
     * value is left out of the JSON.
     */
    private String maskedAccountNumber;
    /**
     * A null bin is omitted rather than sent as null, so the receiver finds the key missing.
     */
    private String bin;
    private String scheme;
    private String source;

    public String getMaskedAccountNumber() {
        return maskedAccountNumber;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        this.maskedAccountNumber = maskedAccountNumber;
    }

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
