/*
 * Collects settings for a tip-amount input request and turns them into an AskForTipParameters.
 * Instances come from AskForTipParameters.Builder.askForTipAmount, which calls the package-private
 * constructor with the amount and currency. Each setter returns this so calls can be chained.
 * build passes the builder itself to the parameters constructor, which copies the package-private
 * fields. The add-tip confirmation starts on and the total-amount confirmation starts off.
 */
package io.mpos.accessories.components.input.parameters;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;

public class AskForTipAmountBuilder {
    BigDecimal transactionAmount;
    Currency currency;
    BigDecimal suggestedAmount;
    boolean showAddTipConfirmationScreen;
    boolean showTotalAmountConfirmationScreen;
    /**
     * These stay null until numberFormat is called, so null means no digit counts were given.
     */
    Integer integerDigits;
    Integer fractionDigits;

    private AskForTipAmountBuilder(){
        super();
    }

    AskForTipAmountBuilder(BigDecimal transactionAmount, Currency currency) {
        this.showAddTipConfirmationScreen = true;
        this.showTotalAmountConfirmationScreen = false;
        this.transactionAmount = transactionAmount;
        this.currency = currency;
    }

    public AskForTipParameters build() {
        return new AskForTipParameters(this);
    }

    /**
     * Sets both digit counts in one call; for example, numberFormat(3, 2) stores 3 integer digits
     * and 2 fraction digits.
     */
    public AskForTipAmountBuilder numberFormat(int integerDigitCount, int fractionDigitCount) {
        this.integerDigits = integerDigitCount;
        this.fractionDigits = fractionDigitCount;

        return this;
    }

    public AskForTipAmountBuilder showAddTipConfirmationScreen(boolean showAddTipConfirmationScreen) {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen;
        return this;
    }

    /**
     * This writes the same field as showAddTipConfirmationScreen.
     */
    @Deprecated
    public AskForTipAmountBuilder showConfirmationScreen(boolean showAddTipConfirmationScreen) {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen;
        return this;
    }

    public AskForTipAmountBuilder showTotalAmountConfirmationScreen(boolean showTotalAmountConfirmationScreen) {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen;
        return this;
    }

    public AskForTipAmountBuilder suggestedAmount(BigDecimal suggestedAmount) {
        this.suggestedAmount = suggestedAmount;
        return this;
    }

}
