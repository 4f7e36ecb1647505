/*
 * Parses a three-character magnetic stripe service code into three requirement enums, one per
 * digit, and answers the MagstripeServiceCode queries from them. The constructor checks the
 * length, then each resolve method scans its enum for the matching code, falling back to UNKNOWN
 * with a logged warning. The chip query reads only the interchange requirement, while the goods,
 * PIN and PIN-when-feasible queries read only the service requirement; the authorization
 * requirement appears only in toString. Equality and hashing use the raw string alone.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.logger.Log;
import io.mpos.shared.paymentdetails.MagstripeServiceCode;

public class DefaultMagstripeServiceCode implements MagstripeServiceCode {

    /**
     * First digit of the code; each constant carries the digit it matches, and digits 0, 3, 4 and
     * 8 have no constant, so they resolve to UNKNOWN.
     */
    public enum InterchangeRequirement {
        INTERNATIONAL_EXCHANGE_OK(1),
        INTERNATIONAL_EXCHANGE_OK_USE_ICC(2),
        NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT(5),
        NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT_USE_ICC(6),
        NO_INTERCHANGE_EXCEPT_UNDER_BILATERAL_AGREEMENT(7),
        TEST(9),
        /**
         * A single parsed character can never be -1, so UNKNOWN is never matched by the scan and
         * is reached only through the fallback after it.
         */
        UNKNOWN(-1);

        private InterchangeRequirement(int code) {
            this.code = code;
        }

        final int code;
    }

    /**
     * Second digit; only 0, 2 and 4 match a constant, and every other digit resolves to UNKNOWN.
     */
    public enum AuthorizationRequirement {
        NORMAL(0),
        ONLINE(2),
        ONLINE_EXCEPT_UNDER_BILATERAL_AGREEMENT(4),
        UNKNOWN(-1);

        private AuthorizationRequirement(int code) {
            this.code = code;
        }

        final int code;
    }

    /**
     * Third digit; digits 0 to 7 each have a constant, so only 8 and 9 resolve to UNKNOWN.
     */
    public enum ServiceRequirement {
        NO_RESTRICTIONS_PIN_REQUIRED(0), NO_RESTRICTIONS(1), GOODS_AND_SERVICES_ONLY(2),
        ATM_ONLY_PIN_REQUIRED(3), CASH_ONLY(4), GOODS_AND_SERVICES_ONLY_PIN_REQUIRED(5),
        NO_RESTRICTIONS_PIN_WHERE_FEASIBLE(6), GOODS_AND_SERVICES_ONLY_PIN_WHERE_FEASIBLE(7),
        UNKNOWN(-1);

        private ServiceRequirement(int code) {
            this.code = code;
        }

        final int code;
    }

    private final String mServiceCode;
    /**
     * The constructor always sets all three of these, either to a matching constant or to UNKNOWN.
     */
    InterchangeRequirement mInterchangeRequirement;
    AuthorizationRequirement mAuthorizationRequirement;
    ServiceRequirement mServiceRequirement;

    public DefaultMagstripeServiceCode(String serviceCode) {
        // A null argument fails here with a NullPointerException, and any other length, such as
        // "10" or "1011", is rejected before any digit is parsed.
        if (serviceCode.length() != 3) {
            throw new IllegalArgumentException("The parameter serviceCode must have length 3");
        }

        mServiceCode = serviceCode;
        // each digit of the service code encodes one requirement
        resolveInterchangeRequirement(Integer.parseInt("" + mServiceCode.charAt(0)));
        resolveAuthorizationRequirement(Integer.parseInt("" + mServiceCode.charAt(1)));
        resolveServiceRequirement(Integer.parseInt("" + mServiceCode.charAt(2)));
    }

    /**
     * Linear scan that takes the constant whose code equals the digit; the codes are distinct, so
     * at most one can match. An unmatched digit logs a warning and stores UNKNOWN instead of
     * throwing, so a card with an unexpected digit still yields an object.
     */
    private void resolveInterchangeRequirement(int interchangeRequirementCode) {
        for (InterchangeRequirement ir : InterchangeRequirement.values()) {
            if (ir.code == interchangeRequirementCode) {
                mInterchangeRequirement = ir;
                return;
            }
        }

        Log.w("DefaultMagstripeServiceCode", "Unknown InterchangeRequirement: " + interchangeRequirementCode);
        mInterchangeRequirement = InterchangeRequirement.UNKNOWN;
    }

    /**
     * Same scan-and-fallback as the interchange lookup; for example, second digit 1 matches
     * nothing here and becomes UNKNOWN.
     */
    private void resolveAuthorizationRequirement(int authorizationRequirementCode) {
        for (AuthorizationRequirement ar : AuthorizationRequirement.values()) {
            if (ar.code == authorizationRequirementCode) {
                mAuthorizationRequirement = ar;
                return;
            }
        }

        Log.w("DefaultMagstripeServiceCode", "Unknown AuthorizationRequirement: " + authorizationRequirementCode);
        mAuthorizationRequirement = AuthorizationRequirement.UNKNOWN;
    }

    private void resolveServiceRequirement(int serviceRequirementCode) {
        for (ServiceRequirement sr : ServiceRequirement.values()) {
            if (sr.code == serviceRequirementCode) {
                mServiceRequirement = sr;
                return;
            }
        }

        Log.w("DefaultMagstripeServiceCode", "Unknown ServiceRequirement: " + serviceRequirementCode);
        mServiceRequirement = ServiceRequirement.UNKNOWN;
    }


    /**
     * Compares only the raw service code, so two instances built from the same string are equal.
     * Leaving out the derived enums is consistent, because they are computed solely from that
     * string.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DefaultMagstripeServiceCode)) return false;

        DefaultMagstripeServiceCode that = (DefaultMagstripeServiceCode) o;

        if (mServiceCode != null ? !mServiceCode.equals(that.mServiceCode) : that.mServiceCode != null)
            return false;

        return true;
    }

    @Override
    public String getServiceCode() {
        return mServiceCode;
    }


    /**
     * Hashes the same single field that equals compares, which keeps the equals/hashCode contract.
     */
    @Override
    public int hashCode() {
        return mServiceCode != null ? mServiceCode.hashCode() : 0;
    }

    @Override
    public boolean serviceCodeIndicatesChipPresent() {
        boolean chipPresent = false;

        switch (mInterchangeRequirement) {
            case INTERNATIONAL_EXCHANGE_OK:
                break;
            case INTERNATIONAL_EXCHANGE_OK_USE_ICC:
                chipPresent = true;
                break;
            case NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT:
                break;
            case NATIONAL_INTERCHANGE_ONLY_EXCEPT_UNDER_BILATERAL_AGREEMENT_USE_ICC:
                chipPresent = true;
                break;
            case NO_INTERCHANGE_EXCEPT_UNDER_BILATERAL_AGREEMENT:
                break;
            case TEST:
                break;
            case UNKNOWN:
                break;
        }

        return chipPresent;
    }

    @Override
    public boolean serviceCodeIndicatesGoodsAndServicesAllowed() {
        boolean goodsAndServicesAllowed = false;

        switch (mServiceRequirement) {

            case NO_RESTRICTIONS_PIN_REQUIRED:
                goodsAndServicesAllowed = true;
                break;
            case NO_RESTRICTIONS:
                goodsAndServicesAllowed = true;
                break;
            case GOODS_AND_SERVICES_ONLY:
                goodsAndServicesAllowed = true;
                break;
            case ATM_ONLY_PIN_REQUIRED:
                goodsAndServicesAllowed = false;
                break;
            case CASH_ONLY:
                goodsAndServicesAllowed = false;
                break;
            case GOODS_AND_SERVICES_ONLY_PIN_REQUIRED:
                goodsAndServicesAllowed = true;
                break;
            case NO_RESTRICTIONS_PIN_WHERE_FEASIBLE:
                goodsAndServicesAllowed = true;
                break;
            case GOODS_AND_SERVICES_ONLY_PIN_WHERE_FEASIBLE:
                goodsAndServicesAllowed = true;
                break;
            case UNKNOWN:

                break;
        }

        return goodsAndServicesAllowed;
    }


    @Override
    public boolean serviceCodeIndicatesPINRequired() {
        boolean pinRequired = false;

        switch (mServiceRequirement) {
            case NO_RESTRICTIONS_PIN_REQUIRED:
                pinRequired = true;
                break;
            case NO_RESTRICTIONS:
                pinRequired = false;
                break;
            case GOODS_AND_SERVICES_ONLY:
                pinRequired = false;
                break;
            case ATM_ONLY_PIN_REQUIRED:
                pinRequired = true;
                break;
            case CASH_ONLY:
                pinRequired = false;
                break;
            case GOODS_AND_SERVICES_ONLY_PIN_REQUIRED:
                pinRequired = true;
                break;
            case NO_RESTRICTIONS_PIN_WHERE_FEASIBLE:
                pinRequired = false;
                break;
            case GOODS_AND_SERVICES_ONLY_PIN_WHERE_FEASIBLE:
                pinRequired = false;
                break;
            case UNKNOWN:

                break;
        }

        return pinRequired;
    }

    @Override
    public boolean serviceCodeIndicatesPINWhenFeasible() {
        boolean pinWhenFeasible = false;

        switch (mServiceRequirement) {
            case NO_RESTRICTIONS_PIN_REQUIRED:
                pinWhenFeasible = false;
                break;
            case NO_RESTRICTIONS:
                pinWhenFeasible = false;
                break;
            case GOODS_AND_SERVICES_ONLY:
                pinWhenFeasible = false;
                break;
            case ATM_ONLY_PIN_REQUIRED:
                pinWhenFeasible = false;
                break;
            case CASH_ONLY:
                pinWhenFeasible = false;
                break;
            case GOODS_AND_SERVICES_ONLY_PIN_REQUIRED:
                pinWhenFeasible = false;
                break;
            case NO_RESTRICTIONS_PIN_WHERE_FEASIBLE:
                pinWhenFeasible = true;
                break;
            case GOODS_AND_SERVICES_ONLY_PIN_WHERE_FEASIBLE:
                pinWhenFeasible = true;
                break;
            case UNKNOWN:

                break;
        }

        return pinWhenFeasible;
    }

    @Override
    public String toString() {
        return "DefaultMagstripeServiceCode{" +
                "mServiceCode='" + mServiceCode + '\'' +
                ", mInterchangeRequirement=" + mInterchangeRequirement +
                ", mAuthorizationRequirement=" + mAuthorizationRequirement +
                ", mServiceRequirement=" + mServiceRequirement +
                '}';
    }
}
