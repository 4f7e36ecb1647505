/*
 * Holds EMV application data of a card payment as six strings: an application identifier and label
 * plus arqc, arpc, aac and tc, each stored and sent exactly as received.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * EMV data of a card payment.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendPaymentDetailsIccDataDTO {

    /**
     * Kept as a string, so no hex or length format is enforced here.
     */
    private String applicationIdentifier;
    private String applicationLabel;
    /**
     * arqc, arpc, aac and tc are independent; any of them may be null and is then left out, so the
     * JSON holds only the ones that were set.
     */
    private String arqc;
    private String arpc;
    private String aac;
    private String tc;

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    public void setApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public String getArqc() {
        return arqc;
    }

    public void setArqc(String arqc) {
        this.arqc = arqc;
    }

    public String getArpc() {
        return arpc;
    }

    public void setArpc(String arpc) {
        this.arpc = arpc;
    }

    public String getAac() {
        return aac;
    }

    public void setAac(String aac) {
        this.aac = aac;
    }

    public String getTc() {
        return tc;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }
}
