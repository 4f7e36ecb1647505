package io.mpos.transactions;

import java.math.BigDecimal;
import java.util.EnumSet;

/**
 * Details of the dcc-related data for a {@link Transaction}, for example the {@link BigDecimal} converted amount, the currency it was converted into, or the current exchange rate.
 *
 */
public interface DccDetails {

    /**
     * Indicates the status of the dcc process.
     */
    DccStatus getStatus();

    /**
     * Indicates additional information regarding the current status of the dcc process.
     */
    DccStatusDetails getStatusDetails();

    /**
     * A {@link BigDecimal} value indicating the current exchange rate to another currency.
     */
    BigDecimal getRate();

    /**
     * A {@link BigDecimal} value indicating the markup applied to the conversion.
     */
    BigDecimal getMarkup();

    /**
     * The currency the amount was converted into.
     */
    Currency getConvertedCurrency();

    /**
     * A {@link BigDecimal} value which is the amount in the converted currency.
     */
    BigDecimal getConvertedAmount();

    /**
     * Contains all available dcc options.
     */
    EnumSet<DccOptions> getOptions();

    /**
     * Indicates the conversion hint.
     */
    String getConversionHint();
}
