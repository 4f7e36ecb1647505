/*
 * Describes a non-card payment for Jackson with a type string, an identifier, and a free-form
 * string map of further data; unknown JSON properties are ignored, and null fields are left out.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.Map;

/**
 * Data of a payment that is not made with a card.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendTransactionAlternativePaymentMethodDTO {

    private String type;
    private String identifier;
    /**
     * Keys and values are taken from the JSON as they are; the map is null when the JSON has none.
     */
    private Map<String, String> data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
