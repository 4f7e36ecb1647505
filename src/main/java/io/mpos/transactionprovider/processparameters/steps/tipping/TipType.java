package io.mpos.transactionprovider.processparameters.steps.tipping;

/**
 * The tip type indicates the type of tip you want to obtain.
 * You can choose from a variety of tip types.
 */
public enum TipType {
    /**
     * Captures an amount entered by the cardholder as the tip amount.
     */
    NORMAL,

    /**
     * Captures the entered amount plus the tip amount obtained with a "total" approach as the total amount.
     */
    TOTAL,

    /**
     * Calculates the tip amount with a fixed percentage based on the entered amount and the fee percentages you configure.
     * You can offer multiple choices (the configured percentages are tip suggestions to the cardholder, but the cardholder cannot enter an arbitrary tip amount).
     */
    PERCENTAGE,

    /**
     * Calculates the tip amount with a fixed percentage based on the entered amount and the fee percentages you configure.
     * You can offer multiple choices (the configured percentages are tip suggestions to the cardholder one or the cardholder can always enter an arbitrary tip amount).
     */
    PERCENTAGE_CHOICE,

    /**
     * Calculates the tip amount with a fixed percentage based on the entered amount and the fee percentage you configure.
     * You can define exactly one choice.
     */
    FIXED_PERCENTAGE
}
