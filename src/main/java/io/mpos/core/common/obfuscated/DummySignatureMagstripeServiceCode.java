/*
 * Fixed MagstripeServiceCode that always reports "101" with the answers
 * DefaultMagstripeServiceCode gives for that code: no chip, goods and services allowed, and no
 * PIN, neither required nor asked for when feasible.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.MagstripeServiceCode;

public class DummySignatureMagstripeServiceCode implements MagstripeServiceCode {
    @Override
    public String getServiceCode() {
        return "101";
    }

    @Override
    public boolean serviceCodeIndicatesChipPresent() {
        return false;
    }

    @Override
    public boolean serviceCodeIndicatesGoodsAndServicesAllowed() {
        return true;
    }

    @Override
    public boolean serviceCodeIndicatesPINRequired() {
        return false;
    }

    @Override
    public boolean serviceCodeIndicatesPINWhenFeasible() {
        return false;
    }

    @Override
    public String toString() {
        return "DummySignatureMagstripeServiceCode{" +
                "mServiceCode='101'" +
                ", mInterchangeDesignator=1" +
                ", mServiceRequirement=01" +
                '}';
    }
}
