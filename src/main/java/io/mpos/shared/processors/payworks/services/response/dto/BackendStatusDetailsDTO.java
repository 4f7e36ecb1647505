/*
 * Holds a status as five strings: a code with a long and a short text, plus a separate gateway
 * code with its own text, all bound by Jackson. Unknown JSON properties are ignored on reading,
 * and null ones are skipped on writing.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Status details of a transaction: code, texts and the gateway's answer.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendStatusDetailsDTO {

    private String code;
    private String text;
    private String shortText;
    /**
     * Kept apart from code, so the two codes may differ, and neither is derived from the other
     * here.
     */
    private String gatewayCode;
    private String gatewayText;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getGatewayCode() {
        return gatewayCode;
    }

    public void setGatewayCode(String gatewayCode) {
        this.gatewayCode = gatewayCode;
    }

    public String getGatewayText() {
        return gatewayText;
    }

    public void setGatewayText(String gatewayText) {
        this.gatewayText = gatewayText;
    }
}
