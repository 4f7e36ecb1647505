/*
 * Holds the details of a magnetic-stripe read and decides, from the card scheme and the track
 * length, which format the track has and which service-code object goes with it. The track 2
 * constructor runs a fixed chain: mask the track, take the account number from the masked track,
 * find the scheme from that number, pick the format, then build the service code. Each step reads
 * the field the step before it set. SRED, PIN and MAC values, the unencrypted tracks and the
 * linked transaction are filled in afterwards through setters or mergeWithMagstripeInformation.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.core.common.obfuscated.DummySignatureMagstripeServiceCode;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.provider.CardHelper;
import io.mpos.transactions.Transaction;

import java.util.Arrays;

public class MagstripeInformation {

    /**
     * This is the length threshold on the masked American Express track 2: a shorter track counts
     * as ANSI, and one of 37 characters or more counts as ISO.
     */
    private static final int AMEX_ISO_TRACK_LENGTH = 37;
    private String maskedAccountNumber;
    private MagstripeServiceCode serviceCode;
    /**
     * Only the two constructors that take arguments set this field. It has no setter and merging
     * does not copy it, so an instance made with the empty constructor keeps a null format.
     */
    private Format format;
    private String sredData;
    private String sredKSN;
    private String pinData;
    private String pinKSN;
    private String macData;
    private String macKSN;
    private byte[] rawTrack2;
    private String maskedTrack2;
    private String unencryptedTrack1;
    private String unencryptedTrack2;
    private String unencryptedTrack3;
    private String cardholderName;
    private Transaction transaction;

    public MagstripeInformation() {
        // Intentionally Empty
    }

    public MagstripeInformation(String maskedTrack2) {
        // The account number, scheme and format below are all derived from this masked track
        // rather than from the raw input, so this assignment has to come first.
        this.maskedTrack2 = CardHelper.maskTrack2Data(maskedTrack2);
        this.maskedAccountNumber = CardHelper.parseAccountNumberFromTrack2(this.maskedTrack2);
        final PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(this.maskedAccountNumber, true);
        this.format = parseFormat(scheme, this.maskedTrack2);
        // A service code is parsed only from ISO tracks; for ANSI tracks the string stays null and
        // goes unused.
        String serviceCode = this.format == MagstripeInformation.Format.ISO
                ? CardHelper.parseServiceCodeFromTrack2(this.maskedTrack2)
                : null;
        if (this.format == Format.ISO) {
            // The factory receives this object while it is still being built, with the masked
            // track, account number and format set but the service code not yet. The factory
            // returns null when no service code was parsed or the scheme is one it does not list,
            // so serviceCode can end up null here.
            this.serviceCode = MagstripeServiceCodeFactory.build(scheme, serviceCode, this);
        } else {
            // ANSI tracks always get the dummy signature service code.
            this.serviceCode = new DummySignatureMagstripeServiceCode();
        }
    }

    /**
     * Builds from an account number and a service code alone. The format is fixed to ISO without
     * any length check, and maskedTrack2 stays null, including while the factory reads this
     * object.
     */
    public MagstripeInformation(String maskedAccountNumber, String serviceCode) {
        this.maskedAccountNumber = CardHelper.maskAccountNumber(maskedAccountNumber);
        final PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(this.maskedAccountNumber, true);
        format = Format.ISO;

        // A null service code falls back to the dummy signature code. A non-null string goes to
        // the factory, which can still return null for a scheme it does not list.
        if (serviceCode != null) {
            this.serviceCode = MagstripeServiceCodeFactory.build(scheme, serviceCode, this);
        } else {
            this.serviceCode = new DummySignatureMagstripeServiceCode();
        }
    }

    /**
     * Parses the format of the given magstripe data.
     * American Express tracks shorter than the ISO length are ANSI, everything else is ISO.
     */
    private Format parseFormat(final PaymentDetailsScheme scheme, final String maskedTrack2) {
        Format format = Format.ISO;

        switch (scheme) {
            case AMERICAN_EXPRESS:
                // For example, an American Express track of 36 characters returns ANSI, while one
                // of 37 or more skips this break and falls through to the ISO branch below.
                if (maskedTrack2.length() < AMEX_ISO_TRACK_LENGTH) {
                    format = Format.ANSI;
                    break;
                }
            case UNKNOWN:
            case DINERS:
            case DISCOVER:
            case JCB:
            case MAESTRO:
            case MASTERCARD:
            case VISA:
            case VISA_ELECTRON:
            case UNION_PAY:
            case UNION_PAY_COMMON_DEBIT:
            case VISA_INTERLINK:
            case DISCOVER_COMMON_DEBIT:
            case MASTERCARD_COMMON_DEBIT:
            case VISA_COMMON_DEBIT:
            case GH_LINK:
            case VALUE_LINK:
            case CARTES_BANCAIRES:
            case INTERAC:
                // Every other scheme, listed or not, ends in ISO.
                default:
                format = Format.ISO;
                break;
        }
        return format;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getMacData() {
        return macData;
    }

    public String getMacKSN() {
        return macKSN;
    }

    public String getMaskedAccountNumber() {
        return maskedAccountNumber;
    }

    public String getMaskedTrack2() {
        return maskedTrack2;
    }

    public String getPinData() {
        return pinData;
    }

    public String getPinKSN() {
        return pinKSN;
    }

    public byte[] getRawTrack2() {
        return rawTrack2;
    }

    public MagstripeServiceCode getServiceCode() {
        return serviceCode;
    }

    public String getSredData() {
        return sredData;
    }

    public String getSredKSN() {
        return sredKSN;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public String getUnencryptedTrack1() {
        return unencryptedTrack1;
    }

    public String getUnencryptedTrack2() {
        return unencryptedTrack2;
    }

    public String getUnencryptedTrack3() {
        return unencryptedTrack3;
    }

    /**
     * Overlays the non-null fields of the argument onto this object, so merging fills in or
     * replaces values but never clears them, and a null argument does nothing. The format,
     * rawTrack2 and the first two unencrypted tracks are not taken from the argument.
     */
    public void mergeWithMagstripeInformation(MagstripeInformation magstripeInformation) {
        if (magstripeInformation == null) {
            return;
        }

        if (magstripeInformation.maskedAccountNumber != null) {
            this.maskedAccountNumber = magstripeInformation.maskedAccountNumber;
        }

        if (magstripeInformation.serviceCode != null) {
            // The service code object is taken as it is rather than rebuilt, so it keeps whatever
            // source object it was built with.
            this.serviceCode = magstripeInformation.serviceCode;
        }

        if (magstripeInformation.sredData != null) {
            this.sredData = magstripeInformation.sredData;
        }

        if (magstripeInformation.sredKSN != null) {
            this.sredKSN = magstripeInformation.sredKSN;
        }

        if (magstripeInformation.pinData != null) {
            this.pinData = magstripeInformation.pinData;
        }

        if (magstripeInformation.pinKSN != null) {
            this.pinKSN = magstripeInformation.pinKSN;
        }

        if (magstripeInformation.macData != null) {
            this.macData = magstripeInformation.macData;
        }

        if (magstripeInformation.macKSN != null) {
            this.macKSN = magstripeInformation.macKSN;
        }

        if (magstripeInformation.maskedTrack2 != null) {
            this.maskedTrack2 = magstripeInformation.maskedTrack2;
        }

        if (magstripeInformation.unencryptedTrack3 != null) {
            this.unencryptedTrack3 = magstripeInformation.unencryptedTrack3;
        }

        if (magstripeInformation.cardholderName != null) {
            this.cardholderName = magstripeInformation.cardholderName;
        }

        if (magstripeInformation.transaction != null) {
            this.transaction = magstripeInformation.transaction;
        }
    }

    public void setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
    }

    public void setMacData(String macData) {
        this.macData = macData;
    }

    public void setMacKSN(String macKSN) {
        this.macKSN = macKSN;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        this.maskedAccountNumber = maskedAccountNumber;
    }

    public void setMaskedTrack2(String maskedTrack2) {
        this.maskedTrack2 = maskedTrack2;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }

    public void setPinKSN(String pinKSN) {
        this.pinKSN = pinKSN;
    }

    public void setRawTrack2(byte[] rawTrack2) {
        this.rawTrack2 = rawTrack2;
    }

    public void setServiceCode(MagstripeServiceCode serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setSredData(String sredData) {
        this.sredData = sredData;
    }

    public void setSredKSN(String sredKSN) {
        this.sredKSN = sredKSN;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public void setUnencryptedTrack1(String unencryptedTrack1) {
        this.unencryptedTrack1 = unencryptedTrack1;
    }

    public void setUnencryptedTrack2(String unencryptedTrack2) {
        this.unencryptedTrack2 = unencryptedTrack2;
    }

    public void setUnencryptedTrack3(String unencryptedTrack3) {
        this.unencryptedTrack3 = unencryptedTrack3;
    }

    @Override
    public String toString() {
        // Shows the transaction only by its identifier, or null when no transaction is linked, and
        // prints the raw track bytes as a decimal list.
        return "MagstripeInformation{" +
                "maskedAccountNumber='" + maskedAccountNumber + '\'' +
                ", serviceCode=" + serviceCode +
                ", format=" + format +
                ", sredData='" + sredData + '\'' +
                ", sredKSN='" + sredKSN + '\'' +
                ", pinData='" + pinData + '\'' +
                ", pinKSN='" + pinKSN + '\'' +
                ", macData='" + macData + '\'' +
                ", macKSN='" + macKSN + '\'' +
                ", rawTrack2=" + Arrays.toString(rawTrack2) +
                ", maskedTrack2='" + maskedTrack2 + '\'' +
                ", unencryptedTrack1='" + unencryptedTrack1 + '\'' +
                ", unencryptedTrack2='" + unencryptedTrack2 + '\'' +
                ", unencryptedTrack3='" + unencryptedTrack3 + '\'' +
                ", cardholderName='" + cardholderName + '\'' +
                ", transactionId=" + (transaction != null ? transaction.getIdentifier() : null) +
                '}';
    }

    /**
     * ISO is what parseFormat returns by default, and ANSI is chosen only for short American
     * Express tracks, which then get the dummy service code.
     */
    public enum Format {
        ISO,
        ANSI
    }
}
