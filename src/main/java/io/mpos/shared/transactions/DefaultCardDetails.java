/*
 * Mutable holder for card data, filled either from a magstripe read or field by field through
 * setters, and updated from another CardDetails through mergeWithCardDetails. The magstripe
 * constructor keeps the unencrypted tracks, takes the card number from track 2, and parses the
 * expiry month and year from whichever track 2 is available.
 */
package io.mpos.shared.transactions;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.provider.CardHelper;
import io.mpos.transactions.CardDetails;

public class DefaultCardDetails implements CardDetails {

    private String cardholderName;

    private String maskedCardNumber;

    private PaymentDetailsScheme scheme;

    private String countryCodeNumeric;

    private int expiryMonth;

    private int expiryYear;

    private String fingerprint;

    private String track1;

    private String track2;

    private String track3;

    /**
     * The full account number; it is set only from unencrypted track 2 in the magstripe
     * constructor or through setCardNumber.
     */
    private String cardNumber;

    public DefaultCardDetails() {
    }

    /**
     * The local track2 declared below shadows the field. The field keeps the unencrypted track
     * even when it is null, while the local falls back to the masked track so that the expiry date
     * can still be parsed. The card number is set only when unencrypted track 2 exists.
     */
    public DefaultCardDetails(MagstripeInformation magstripeInformation) {
        track1 = magstripeInformation.getUnencryptedTrack1();
        track2 = magstripeInformation.getUnencryptedTrack2();
        track3 = magstripeInformation.getUnencryptedTrack3();
        maskedCardNumber = magstripeInformation.getMaskedAccountNumber();
        String track2 = magstripeInformation.getUnencryptedTrack2();
        if (track2 != null) {
            cardNumber = CardHelper.parseAccountNumberFromTrack2(track2);
        } else {
            track2 = magstripeInformation.getMaskedTrack2();
        }
        // The expiry date is split into year and month strings, which Integer.valueOf converts; it
        // throws NumberFormatException if either string is null or not a number.
        String expiryDate = CardHelper.parseExpiryDateFromTrack2(track2);
        String year = CardHelper.expiryYearFromExpiryDate(expiryDate);
        String month = CardHelper.expiryMonthFromExpiryDate(expiryDate);
        expiryYear = Integer.valueOf(year);
        expiryMonth = Integer.valueOf(month);
    }

    @Override
    public String getCardHolderName() {
        return this.cardholderName;
    }

    @Override
    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public String getCountryCodeNumeric() {
        return this.countryCodeNumeric;
    }

    @Override
    public int getExpiryMonth() {
        return this.expiryMonth;
    }

    @Override
    public int getExpiryYear() {
        return this.expiryYear;
    }

    @Override
    public String getFingerprint() {
        return this.fingerprint;
    }

    @Override
    public String getMaskedCardNumber() {
        return this.maskedCardNumber;
    }

    @Override
    public PaymentDetailsScheme getScheme() {
        return this.scheme;
    }

    @Override
    public String getTrack1() {
        return this.track1;
    }

    @Override
    public String getTrack2() {
        return this.track2;
    }

    @Override
    public String getTrack3() {
        return this.track3;
    }

    /**
     * Copies seven fields unconditionally, so null values in the source overwrite the values here.
     * The tracks and the full card number are left untouched.
     */
    public void mergeWithCardDetails(CardDetails cardDetails) {
        this.cardholderName = cardDetails.getCardHolderName();
        this.fingerprint = cardDetails.getFingerprint();
        this.maskedCardNumber = cardDetails.getMaskedCardNumber();
        this.scheme = cardDetails.getScheme();
        this.countryCodeNumeric = cardDetails.getCountryCodeNumeric();
        this.expiryMonth = cardDetails.getExpiryMonth();
        this.expiryYear = cardDetails.getExpiryYear();
    }

    public void setCardHolderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCountryCodeNumeric(String countryCodeNumeric) {
        this.countryCodeNumeric = countryCodeNumeric;
    }

    public void setExpiryMonth(int expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(int expiryYear) {
        this.expiryYear = expiryYear;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setMaskedCardNumber(String maskedCardNumber) {
        this.maskedCardNumber = maskedCardNumber;
    }

    public void setScheme(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    /**
     * The output shows only whether tracks and the full card number are set, not their values.
     */
    @Override
    public String toString() {
        return "DefaultCardDetails{" +
                "cardholderName='" + cardholderName + '\'' +
                ", fingerprint='" + fingerprint + '\'' +
                ", maskedCardNumber='" + maskedCardNumber + '\'' +
                ", scheme=" + scheme +
                ", track1=" + (track1 != null ? "'***'" : null) +
                ", track2=" + (track2 != null ? "'***'" : null) +
                ", track3=" + (track3 != null ? "'***'" : null) +
                ", cardNumber=" + (cardNumber != null ? "'***'" : null) +
                ", countryCode=" + countryCodeNumeric +
                ", expirationMonth=" + expiryMonth +
                ", expirationYear=" + expiryYear +
                '}';
    }
}
