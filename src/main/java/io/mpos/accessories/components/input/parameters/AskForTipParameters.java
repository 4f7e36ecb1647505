/*
 * Carries the settings for a tip or total-amount input request; they are set once at construction
 * and then only read through getters. The two package-private constructors copy fields from
 * AskForTipAmountBuilder or AskForTotalAmountBuilder and fix askForTotalAmount to false or true,
 * so that flag records which builder made the object. The public copy constructor keeps every
 * field of a template and swaps in a new suggested amount. The nested Builder is the entry point
 * that hands out either builder.
 */
package io.mpos.accessories.components.input.parameters;

import io.mpos.transactions.Currency;

import java.io.Serializable;
import java.math.BigDecimal;

public class AskForTipParameters implements Serializable {
    private BigDecimal transactionAmount;
    private Currency currency;
    private BigDecimal suggestedAmount;
    private boolean showAddTipConfirmationScreen;
    private boolean showTotalAmountConfirmationScreen;
    /**
     * Null when the builder's numberFormat was never called, and likewise for fractionDigits.
     */
    private Integer integerDigits;
    private Integer fractionDigits;
    /**
     * True only for objects built from AskForTotalAmountBuilder or copied from such an object.
     */
    private boolean askForTotalAmount;
    private boolean zeroAmountDefaultsToTransactionAmount;

    AskForTipParameters(final AskForTipAmountBuilder builder) {
        this.transactionAmount = builder.transactionAmount;
        this.currency = builder.currency;
        this.suggestedAmount = builder.suggestedAmount;
        this.showAddTipConfirmationScreen = builder.showAddTipConfirmationScreen;
        this.showTotalAmountConfirmationScreen = builder.showTotalAmountConfirmationScreen;
        this.integerDigits = builder.integerDigits;
        this.fractionDigits = builder.fractionDigits;
        // The tip builder has no zero-amount option, so both total-amount flags are fixed to false
        // on this path.
        this.askForTotalAmount = false;
        this.zeroAmountDefaultsToTransactionAmount = false;
    }

    /**
     * Changes only the suggested amount; for example, a template suggesting 5.00 with
     * newSuggestedAmount 7.50 gives an otherwise identical object suggesting 7.50. A null template
     * throws NullPointerException on the first field read.
     */
    public AskForTipParameters(final AskForTipParameters template, final BigDecimal newSuggestedAmount) {
        this.transactionAmount = template.transactionAmount;
        this.currency = template.currency;
        this.showAddTipConfirmationScreen = template.showAddTipConfirmationScreen;
        this.showTotalAmountConfirmationScreen = template.showTotalAmountConfirmationScreen;
        this.integerDigits = template.integerDigits;
        this.fractionDigits = template.fractionDigits;
        this.askForTotalAmount = template.askForTotalAmount;
        this.zeroAmountDefaultsToTransactionAmount = template.zeroAmountDefaultsToTransactionAmount;
        this.suggestedAmount = newSuggestedAmount;
    }

    AskForTipParameters(final AskForTotalAmountBuilder builder) {
        this.transactionAmount = builder.transactionAmount;
        this.currency = builder.currency;
        this.suggestedAmount = builder.suggestedAmount;
        this.showAddTipConfirmationScreen = builder.showAddTipConfirmationScreen;
        this.showTotalAmountConfirmationScreen = builder.showTotalAmountConfirmationScreen;
        this.integerDigits = builder.integerDigits;
        this.fractionDigits = builder.fractionDigits;
        // Marks the object as a total-amount request whatever the builder's other settings are.
        this.askForTotalAmount = true;
        this.zeroAmountDefaultsToTransactionAmount = builder.zeroAmountDefaultsToTransactionAmount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Integer getFractionDigits() {
        return fractionDigits;
    }

    public Integer getIntegerDigits() {
        return integerDigits;
    }

    public BigDecimal getSuggestedAmount() {
        return suggestedAmount;
    }

    public BigDecimal getTransactionAmount() {
        return transactionAmount;
    }

    public boolean isAskForTotalAmount() {
        return askForTotalAmount;
    }

    public boolean isShowAddTipConfirmationScreen() {
        return showAddTipConfirmationScreen;
    }

    /**
     * Returns the same field as isShowAddTipConfirmationScreen.
     */
    @Deprecated
    public boolean isShowConfirmationScreen() {
        return showAddTipConfirmationScreen;
    }

    public boolean isShowTotalAmountConfirmationScreen() {
        return showTotalAmountConfirmationScreen;
    }

    public boolean isZeroAmountDefaultsToTransactionAmount() {
        return zeroAmountDefaultsToTransactionAmount;
    }

    /**
     * A stateless factory in which each call returns a fresh builder seeded with the amount and
     * currency. It is how code outside this package reaches the builders' package-private
     * constructors.
     */
    public static class Builder {
        public AskForTipAmountBuilder askForTipAmount(BigDecimal transactionAmount, Currency currency){
            return new AskForTipAmountBuilder(transactionAmount, currency);
        }

        public AskForTotalAmountBuilder askForTotalAmount(BigDecimal transactionAmount, Currency currency){
            return new AskForTotalAmountBuilder(transactionAmount, currency);
        }
    }


}
