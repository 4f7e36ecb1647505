package io.mpos.shared.paymentdetails;

/**
 * The three-digit service code of a magstripe track and what it says about the card.
 */
public interface MagstripeServiceCode {

    /**
     * Three digits kept as a string, so leading zeros survive.
     */
    String getServiceCode();

    boolean serviceCodeIndicatesChipPresent();

    boolean serviceCodeIndicatesGoodsAndServicesAllowed();

    boolean serviceCodeIndicatesPINRequired();

    boolean serviceCodeIndicatesPINWhenFeasible();
}
