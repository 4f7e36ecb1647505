/*
 * Parses a three-character magstripe service code into two enums and answers card-handling
 * questions from them. The constructor splits the string once: the first character becomes an
 * InterchangeDesignator and the next two a ServiceRequirement, and both stay fixed for the
 * object's life. Each of the four service-code queries switches on one of those enums with no
 * default branch. A value it does not list, including UNKNOWN for unrecognised digits, therefore
 * yields false. Equality and hashing use only the raw string.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.logger.Log;
import io.mpos.shared.paymentdetails.MagstripeServiceCode;

public class AmexMagstripeServiceCode implements MagstripeServiceCode {

    private String serviceCode;
    private InterchangeDesignator interchangeDesignator;
    private ServiceRequirement serviceRequirement;

    /**
     * Requires a non-null string of exactly three characters whose parts Integer.parseInt can
     * read; a non-digit part throws NumberFormatException. Example: "201" splits into "2" and
     * "01", which parse to 2 and 1, giving CHIP_CARD and NO_RESTRICTIONS.
     */
    public AmexMagstripeServiceCode(String serviceCode) {
        if (serviceCode.length() != 3) {
            throw new IllegalArgumentException("The parameter serviceCode must have length 3");
        }
        this.serviceCode = serviceCode;
        this.interchangeDesignator = InterchangeDesignator.fromCode(Integer.parseInt(serviceCode.substring(0, 1)));
        this.serviceRequirement = ServiceRequirement.fromCode(Integer.parseInt(serviceCode.substring(1, 3)));
    }

    /**
     * Compares only the raw string. The two enums are derived from it, so equal strings always
     * imply equal parsed parts.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AmexMagstripeServiceCode that = (AmexMagstripeServiceCode) o;

        if (serviceCode != null ? !serviceCode.equals(that.serviceCode) : that.serviceCode != null)
            return false;

        return true;
    }

    @Override
    public String getServiceCode() {
        return serviceCode;
    }

    @Override
    public int hashCode() {
        return serviceCode != null ? serviceCode.hashCode() : 0;
    }

    /**
     * True only for first digits 2 and 6. For "201" this returns true; for "101" it returns false.
     */
    @Override
    public boolean serviceCodeIndicatesChipPresent() {

        boolean isChipPresent = false;
        switch(interchangeDesignator) {
            case CHIP_CARD:
            case CHIP_CARD_AVAILABLE_FOR_INTERCHANGE_ONLY_IN_COUNTRY_OF_ISSUE:
                isChipPresent = true;
        }

        return isChipPresent;
    }

    /**
     * False for ATM_SERVICE_ONLY (3), the ATM-only code 23 and UNKNOWN, and true for every other
     * listed requirement. Example: "123" parses the requirement as 23 and returns false.
     */
    @Override
    public boolean serviceCodeIndicatesGoodsAndServicesAllowed() {

        boolean areGoodsAndServicesAllowed = false;
        switch (serviceRequirement) {
            case NO_RESTRICTIONS:
            case NO_ATM_SERVICE:
            case NO_RESTRICTIONS_PROMPT_FOR_PIN_IF_PRESENT:
            case NO_CASH_ADVANCE:
            case NO_CASH_ADVANCE_OR_ATM_SERVICE:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_OR_AGENT:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_GOODS_SERVICES_ONLY:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_PROMPT_FOR_PIN_IF_PRESENT:
                areGoodsAndServicesAllowed = true;
        }

        return areGoodsAndServicesAllowed;
    }

    /**
     * True only for requirement 23, so "123" returns true and "126" returns false.
     */
    @Override
    public boolean serviceCodeIndicatesPINRequired() {
        boolean isPINRequired = false;
        switch(serviceRequirement) {
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_ATM_ONLY_PIN_REQUIRED:
                isPINRequired = true;
        }

        return isPINRequired;
    }

    /**
     * True for requirement codes 6 and 26, the two prompt-for-PIN-if-present values. Code 23
     * returns false here even though it needs a PIN.
     */
    @Override
    public boolean serviceCodeIndicatesPINWhenFeasible() {
        boolean isPINRequired = false;
        switch (serviceRequirement) {
            case NO_RESTRICTIONS_PROMPT_FOR_PIN_IF_PRESENT:
            case REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_PROMPT_FOR_PIN_IF_PRESENT:
                isPINRequired = true;
        }

        return isPINRequired;
    }

    @Override
    public String toString() {
        return "AmexMagstripeServiceCode{" +
                "mServiceCode='" + serviceCode + '\'' +
                ", mInterchangeDesignator=" + interchangeDesignator +
                ", mServiceRequirement=" + serviceRequirement +
                '}';
    }

    /**
     * 1st digit: Interchange data (primary dataset)
     */
    public enum InterchangeDesignator {

        AVAILABLE_FOR_INTERNATIONAL_INTERCHANGE(1),
        CHIP_CARD(2),
        AVAILABLE_FOR_INTERCHANGE_ONLY_IN_COUNTRY_OF_ISSUE(5),
        CHIP_CARD_AVAILABLE_FOR_INTERCHANGE_ONLY_IN_COUNTRY_OF_ISSUE(6),
        NOT_AVAILABLE_FOR_GENERAL_INTERCHANGE(7),
        SYSTEM_TEST_CARD(9),
        UNKNOWN(-1);

        final int code;

        InterchangeDesignator(int code) {
            this.code = code;
        }

        /**
         * Scans values() in order. A digit with no match, such as 3 or 0, logs a warning and
         * returns UNKNOWN rather than throwing.
         */
        public static InterchangeDesignator fromCode(int code) {
            for (InterchangeDesignator interchangeDesignator : values()) {
                if (interchangeDesignator.code == code) {
                    return interchangeDesignator;
                }
            }
            Log.w("AmexMagstripeServiceCode", "Unknown InterchangeDesignator: " + code);
            return UNKNOWN;
        }
    }

    /**
     * 2nd and 3rd digit: service requirement
     */
    public enum ServiceRequirement {

        NO_RESTRICTIONS(1),
        NO_ATM_SERVICE(2),
        ATM_SERVICE_ONLY(3),
        NO_RESTRICTIONS_PROMPT_FOR_PIN_IF_PRESENT(6),
        NO_CASH_ADVANCE(10),
        NO_CASH_ADVANCE_OR_ATM_SERVICE(11),
        REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_OR_AGENT(20),
        REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER(21),
        REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_GOODS_SERVICES_ONLY(22),
        REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_ATM_ONLY_PIN_REQUIRED(23),
        REQUIRES_POSITIVE_AUTHORIZATION_BY_ISSUER_PROMPT_FOR_PIN_IF_PRESENT(26),
        UNKNOWN(-1);

        final int code;

        ServiceRequirement(int code) {
            this.code = code;
        }

        /**
         * Matches the two-digit number after parseInt has dropped any leading zero, so "06" looks
         * up 6. An unmatched value such as 99 logs a warning and returns UNKNOWN.
         */
        public static ServiceRequirement fromCode(int code) {
            for (ServiceRequirement serviceRequirement : values()) {
                if (serviceRequirement.code == code) {
                    return serviceRequirement;
                }
            }
            Log.w("AmexMagstripeServiceCode", "Unknown ServiceRequirement: " + code);
            return UNKNOWN;
        }
    }

}
