/*
 * Plain mutable holder: every field starts null and is written only through its setter, with no
 * checks or defaults.
 */
package io.mpos.shared.provider.configuration;

import io.mpos.paymentdetails.PaymentDetailsScheme;

import java.util.Map;

/**
 * The merchant's details for receipts and offline processing: public name, postal address,
 * contact, additional text and the acquirer identifier per scheme.
 */
public class MerchantDetails {

    private String publicName;
    /**
     * Address, zip, city and country are separate fields with no combined form here.
     */
    private String address;
    private String zip;
    private String city;
    private String country;
    /**
     * Free text; no format is enforced.
     */
    private String contact;
    private String additionalInformation;
    /**
     * Null until set; unlike WhitelistAccessory.getTerminalId there is no null-guarding lookup, so
     * callers must check the map before calling get.
     */
    private Map<PaymentDetailsScheme, String> acquirerIdentifiers;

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

    /**
     * Returns the stored map itself; changes by a caller reach this object.
     */
    public Map<PaymentDetailsScheme, String> getAcquirerIdentifiers() {
        return acquirerIdentifiers;
    }

    /**
     * Keeps the caller's map without copying it.
     */
    public void setAcquirerIdentifiers(Map<PaymentDetailsScheme, String> acquirerIdentifiers) {
        this.acquirerIdentifiers = acquirerIdentifiers;
    }
}
