/*
 * Maps the account login reply into a status string and a nested Data object that carries the
 * merchant identifier and secret key. Both levels ignore unknown JSON properties and omit null
 * fields when serialized.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Response of the account login: the merchant credentials of the profile.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendAccountServicesResponseDTO {

    private String status;
    private Data data;

    /**
     * Declared static so Jackson can create it without an enclosing instance. It carries the same
     * ignore-unknown and non-null rules as the outer class, because those annotations are not
     * inherited by nested types.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {

        private String merchantIdentifier;
        private String merchantSecretKey;

        public String getMerchantIdentifier() {
            return merchantIdentifier;
        }

        public void setMerchantIdentifier(String merchantIdentifier) {
            this.merchantIdentifier = merchantIdentifier;
        }

        public String getMerchantSecretKey() {
            return merchantSecretKey;
        }

        public void setMerchantSecretKey(String merchantSecretKey) {
            this.merchantSecretKey = merchantSecretKey;
        }
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
