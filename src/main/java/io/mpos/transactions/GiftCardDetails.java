package io.mpos.transactions;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Gift card information.
 */
public interface GiftCardDetails {

    /**
     * @return The previous balance of the gift card
     */
    BigDecimal getPreviousBalance();

    /**
     * @return The current balance of the gift card
     */
    BigDecimal getCurrentBalance();

    /**
     * @return The expiry date of the gift card
     */
    Date getExpiryDate();

    /**
     * @return The gift card's fixed currency
     */
    Currency getCurrency();

}
