/*
 * JSON shape of the merchant details in the offline configuration: the public name, postal address
 * parts, contact and extra text, plus a map of acquirer identifiers. Each value is a plain string
 * held as received; nulls are left out when writing and unknown fields are ignored when reading.
 */
package io.mpos.shared.processors.payworks.services.offline.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.util.Map;

/**
 * Merchant details of the offline configuration.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackendConfigurationMerchantDetailsDTO {

    private String publicName;
    private String address;
    private String zip;
    private String city;
    private String country;
    private String contact;
    /**
     * Free text carried alongside the address; its format is not checked here.
     */
    private String additionalInformation;
    /**
     * String keys, each with a string identifier; the map is stored and returned as given, not
     * copied, so changes made through the getter affect this object.
     */
    private Map<String, String> acquirerIds;

    public String getPublicName() {
        return publicName;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getAdditionalInformation() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public Map<String, String> getAcquirerIds() {
        return acquirerIds;
    }

    public void setAcquirerIds(Map<String, String> acquirerIds) {
        this.acquirerIds = acquirerIds;
    }
}
