/*
 * Holds a card's details as strings: masked account number and track 2, card sequence number,
 * expiry, cardholder name, data and key-serial pairs for SRED, PIN and MAC, and a raw byte form of
 * the masked track 2. Values arrive through the setters, or through mergeWithIccInformation, which
 * overlays only the non-null fields of another instance. equals and hashCode cover the same twelve
 * fields, and they compare and hash the byte array by content rather than by reference.
 */
package io.mpos.shared.paymentdetails;

import java.util.Arrays;

public class IccInformation {

    protected String maskedAccountNumber;
    protected String cardSequenceNUmber;
    protected String expirationDate;
    protected String sredData;
    protected String sredKSN;
    protected String pinData;
    protected String pinKSN;
    /**
     * Unlike most fields here, this one, macKSN and rawMaskedTrack2Equivalent are private, so
     * subclasses change them only through the setters or mergeWithIccInformation.
     */
    private String macData;
    private String macKSN;
    protected String maskedTrack2;
    /**
     * The array is stored by reference: the setter, the getter and a merge all pass along the same
     * array object, so writing into it later also changes what equals and hashCode return for this
     * object.
     */
    private byte[] rawMaskedTrack2Equivalent;
    protected String cardholderName;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means an instance of a subclass never equals a plain
        // IccInformation, even when every field is identical, and this keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        IccInformation that = (IccInformation) o;

        // Each check is null-safe: two nulls match, a null against a value does not, and the first
        // mismatch returns false.
        if (cardSequenceNUmber != null ? !cardSequenceNUmber.equals(that.cardSequenceNUmber) : that.cardSequenceNUmber != null) {
            return false;
        }
        if (cardholderName != null ? !cardholderName.equals(that.cardholderName) : that.cardholderName != null) {
            return false;
        }
        if (expirationDate != null ? !expirationDate.equals(that.expirationDate) : that.expirationDate != null) {
            return false;
        }
        if (maskedAccountNumber != null ? !maskedAccountNumber.equals(that.maskedAccountNumber) : that.maskedAccountNumber != null) {
            return false;
        }
        if (maskedTrack2 != null ? !maskedTrack2.equals(that.maskedTrack2) : that.maskedTrack2 != null) {
            return false;
        }
        // Arrays.equals compares the bytes one by one, so two distinct arrays with the same
        // content count as equal, where plain equals would compare references.
        if (rawMaskedTrack2Equivalent != null ? !Arrays.equals(rawMaskedTrack2Equivalent, that.rawMaskedTrack2Equivalent) : that.rawMaskedTrack2Equivalent != null) {
            return false;
        }
        if (pinData != null ? !pinData.equals(that.pinData) : that.pinData != null) {
            return false;
        }
        if (pinKSN != null ? !pinKSN.equals(that.pinKSN) : that.pinKSN != null) {
            return false;
        }
        if (macData != null ? !macData.equals(that.macData) : that.macData != null) {
            return false;
        }
        if (macKSN != null ? !macKSN.equals(that.macKSN) : that.macKSN != null) {
            return false;
        }
        if (sredData != null ? !sredData.equals(that.sredData) : that.sredData != null) {
            return false;
        }
        // The negation turns the usual mismatch test into the final answer, which is true only
        // when sredKSN also matches after all eleven earlier fields did.
        return !(sredKSN != null ? !sredKSN.equals(that.sredKSN) : that.sredKSN != null);

    }

    public String getCardSequenceNumber() {
        return cardSequenceNUmber;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getExpirationDate() {
        return expirationDate;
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

    public byte[] getRawMaskedTrack2Equivalent() {
        return rawMaskedTrack2Equivalent;
    }

    public String getSredData() {
        return sredData;
    }

    public String getSredKSN() {
        return sredKSN;
    }

    @Override
    public int hashCode() {
        // Starts from the account number's hash and folds in each further field as 31 * result +
        // hash, with null counting as 0, so an instance with every field null hashes to 0. The
        // field set matches equals, so equal objects give equal hashes.
        int result = maskedAccountNumber != null ? maskedAccountNumber.hashCode() : 0;
        result = 31 * result + (cardSequenceNUmber != null ? cardSequenceNUmber.hashCode() : 0);
        result = 31 * result + (expirationDate != null ? expirationDate.hashCode() : 0);
        result = 31 * result + (sredData != null ? sredData.hashCode() : 0);
        result = 31 * result + (sredKSN != null ? sredKSN.hashCode() : 0);
        result = 31 * result + (pinData != null ? pinData.hashCode() : 0);
        result = 31 * result + (pinKSN != null ? pinKSN.hashCode() : 0);
        result = 31 * result + (macData != null ? macData.hashCode() : 0);
        result = 31 * result + (macKSN != null ? macKSN.hashCode() : 0);
        result = 31 * result + (maskedTrack2 != null ? maskedTrack2.hashCode() : 0);
        // Arrays.hashCode hashes the content, which matches the content comparison in equals.
        result = 31 * result + (rawMaskedTrack2Equivalent != null ? Arrays.hashCode(rawMaskedTrack2Equivalent) : 0);
        result = 31 * result + (cardholderName != null ? cardholderName.hashCode() : 0);
        return result;
    }

    /**
     * Overlays the argument onto this object field by field: a non-null field in the argument
     * replaces the current value and a null one leaves it, so a merge can fill in or overwrite
     * data but never clear it. A null argument changes nothing.
     */
    public void mergeWithIccInformation(IccInformation iccInformation) {
        if (iccInformation == null) {
            return;
        }

        if (iccInformation.maskedAccountNumber != null) {
            this.maskedAccountNumber = iccInformation.maskedAccountNumber;
        }

        if (iccInformation.cardSequenceNUmber != null) {
            this.cardSequenceNUmber = iccInformation.cardSequenceNUmber;
        }

        if (iccInformation.expirationDate != null) {
            this.expirationDate = iccInformation.expirationDate;
        }

        if (iccInformation.sredData != null) {
            this.sredData = iccInformation.sredData;
        }

        if (iccInformation.sredKSN != null) {
            this.sredKSN = iccInformation.sredKSN;
        }

        if (iccInformation.pinData != null) {
            this.pinData = iccInformation.pinData;
        }

        if (iccInformation.pinKSN != null) {
            this.pinKSN = iccInformation.pinKSN;
        }

        if (iccInformation.macData != null) {
            this.macData = iccInformation.macData;
        }

        if (iccInformation.macKSN != null) {
            this.macKSN = iccInformation.macKSN;
        }

        if (iccInformation.maskedTrack2 != null) {
            this.maskedTrack2 = iccInformation.maskedTrack2;
        }

        if (iccInformation.rawMaskedTrack2Equivalent != null) {
            this.rawMaskedTrack2Equivalent = iccInformation.rawMaskedTrack2Equivalent;
        }

        // The name is copied as the argument stores it, without passing through the trim that
        // setCardholderName applies.
        if (iccInformation.cardholderName != null) {
            this.cardholderName = iccInformation.cardholderName;
        }
    }

    public void setCardSequenceNumber(String cardSequenceNUmber) {
        this.cardSequenceNUmber = cardSequenceNUmber;
    }

    public void setCardholderName(String cardholderName) {
        // Trims surrounding whitespace, so " A B " is stored as "A B", and null stays null.
        this.cardholderName = (cardholderName != null ? cardholderName.trim() : cardholderName);
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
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

    public void setRawMaskedTrack2Equivalent(byte[] rawMaskedTrack2Equivalent) {
        this.rawMaskedTrack2Equivalent = rawMaskedTrack2Equivalent;
    }

    public void setSredData(String sredData) {
        this.sredData = sredData;
    }

    public void setSredKSN(String sredKSN) {
        this.sredKSN = sredKSN;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of all twelve fields under m-prefixed labels, prints the raw
        // bytes as a decimal list through Arrays.toString, and shows null fields as the text null.
        return "IccInformation{" +
                "mMaskedAccountNumber='" + maskedAccountNumber + '\'' +
                ", mCardSequenceNUmber='" + cardSequenceNUmber + '\'' +
                ", mExpirationDate='" + expirationDate + '\'' +
                ", mSredData='" + sredData + '\'' +
                ", mSredKSN='" + sredKSN + '\'' +
                ", mPinData='" + pinData + '\'' +
                ", mPinKSN='" + pinKSN + '\'' +
                ", mMacData='" + macData + '\'' +
                ", mMacKSN='" + macKSN + '\'' +
                ", mMaskedTrack2='" + maskedTrack2 + '\'' +
                ", mMaskedTrack2='" + Arrays.toString(rawMaskedTrack2Equivalent) + '\'' +
                ", mCardholderName='" + cardholderName + '\'' +
                '}';
    }
}
