/*
 * Holds the postcode and street used for address verification. The no-argument constructor starts
 * both as empty strings, while the other constructor and the setters accept null. Equality and the
 * hash code use both fields and treat two nulls as equal.
 */
package io.mpos.shared.transactions;

public class DefaultAvsDetails implements AvsDetails {

    private String postcode;

    private String street;

    public DefaultAvsDetails() {
        this.postcode = "";
        this.street = "";
    }

    public DefaultAvsDetails(String postcode, String street) {
        this.postcode = postcode;
        this.street = street;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this uses instanceof, an instance of a subclass can compare equal to an instance
        // of this class.
        if (!(o instanceof DefaultAvsDetails)) return false;

        DefaultAvsDetails that = (DefaultAvsDetails) o;

        if (postcode != null ? !postcode.equals(that.postcode) : that.postcode != null) return false;
        //noinspection RedundantIfStatement
        if (street != null ? !street.equals(that.street) : that.street != null) return false;

        return true;
    }

    @Override
    public String getPostcode() {
        return postcode;
    }

    @Override
    public String getStreet() {
        return street;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, using a multiplier of 31, so equal
        // objects get equal hashes; a null field contributes 0.
        int result = postcode != null ? postcode.hashCode() : 0;
        result = 31 * result + (street != null ? street.hashCode() : 0);
        return result;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    @Override
    public String toString() {
        return "DefaultAvsDetails{" +
                "postcode='" + postcode + '\'' +
                ", street='" + street + '\'' +
                '}';
    }
}
