/*
 * JSON form of a signature attachment: a type string and the image data as text; nulls are left
 * out when writing.
 */
package io.mpos.shared.processors.payworks.services.offline.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The customer's signature image of an offline transaction, Base64.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendOfflineSignatureDTO {

    private String type;
    /**
     * Held as encoded text, not as bytes; nothing here decodes or checks it.
     */
    private String data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
