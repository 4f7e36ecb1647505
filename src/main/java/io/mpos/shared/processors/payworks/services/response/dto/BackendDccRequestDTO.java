/*
 * Pairs a local time zone string with a card-present DCC object and compares two such pairs field
 * by field. equals and hashCode read the same two fields, so any new field must be added to both
 * to keep them consistent.
 */
package io.mpos.shared.processors.payworks.services.response.dto;

public class BackendDccRequestDTO {
    private String localTimeZone;
    private BackendDccCardDTO cardPresent;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackendDccRequestDTO that = (BackendDccRequestDTO) o;

        // A null field matches only a null field on the other side. A card mismatch returns false
        // before the time zone is looked at.
        if (cardPresent != null ? !cardPresent.equals(that.cardPresent) : that.cardPresent != null) return false;
        return localTimeZone != null ? localTimeZone.equals(that.localTimeZone) : that.localTimeZone == null;

    }

    public BackendDccCardDTO getCardPresent() {
        return cardPresent;
    }

    public String getLocalTimeZone() {
        return localTimeZone;
    }

    @Override
    public int hashCode() {
        // Starts from the card hash and folds in the time zone with multiplier 31; with both
        // fields null the result is 31 * 0 + 0 = 0.
        int result = cardPresent != null ? cardPresent.hashCode() : 0;
        result = 31 * result + (localTimeZone != null ? localTimeZone.hashCode() : 0);
        return result;
    }

    public void setCardPresent(BackendDccCardDTO cardPresent) {
        this.cardPresent = cardPresent;
    }

    public void setLocalTimeZone(String localTimeZone) {
        this.localTimeZone = localTimeZone;
    }

    @Override
    public String toString() {
        return "BackendDccRequestDTO{" +
                "cardPresent=" + cardPresent +
                ", localTimeZone='" + localTimeZone + '\'' +
                '}';
    }
}
