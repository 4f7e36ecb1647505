/*
 * Collects settings for a total-amount input request and builds an AskForTipParameters whose
 * askForTotalAmount flag is true. It mirrors AskForTipAmountBuilder field for field and adds
 * zeroAmountDefaultsToTransactionAmount. Instances come from
 * AskForTipParameters.Builder.askForTotalAmount, and each setter returns this for chaining. build
 * hands the builder to the parameters constructor, which reads its package-private fields. By
 * default the add-tip confirmation is on, the total-amount confirmation is off and zero-amount
 * defaulting is off.
 */
package io.mpos.accessories.components.input.parameters;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;

public class AskForTotalAmountBuilder {
    BigDecimal transactionAmount;
    Currency currency;
    BigDecimal suggestedAmount;
    boolean showAddTipConfirmationScreen;
    boolean showTotalAmountConfirmationScreen;
    /**
     * Only this builder carries this option, and it reaches the parameters unchanged.
     */
    boolean zeroAmountDefaultsToTransactionAmount;
    Integer integerDigits;
    Integer fractionDigits;

    private AskForTotalAmountBuilder(){
        super();
    }

    AskForTotalAmountBuilder(BigDecimal transactionAmount, Currency currency) {
        this.showAddTipConfirmationScreen = true;
        this.showTotalAmountConfirmationScreen = false;
        this.zeroAmountDefaultsToTransactionAmount = false;
        this.transactionAmount = transactionAmount;
        this.currency = currency;
    }

    /**
     * Can be called more than once; each call makes a new parameters object from the current field
     * values.
     */
    public AskForTipParameters build() {
        return new AskForTipParameters(this);
    }

    public AskForTotalAmountBuilder numberFormat(int integerDigitCount, int fractionDigitCount) {
        this.integerDigits = integerDigitCount;
        this.fractionDigits = fractionDigitCount;

        return this;
    }

    public AskForTotalAmountBuilder showAddTipConfirmationScreen(boolean showAddTipConfirmationScreen) {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen;
        return this;
    }

    /**
     * An alias that writes showAddTipConfirmationScreen.
     */
    @Deprecated
    public AskForTotalAmountBuilder showConfirmationScreen(boolean showAddTipConfirmationScreen) {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen;
        return this;
    }

    public AskForTotalAmountBuilder showTotalAmountConfirmationScreen(boolean showTotalAmountConfirmationScreen) {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen;
        return this;
    }

    public AskForTotalAmountBuilder suggestedAmount(BigDecimal suggestedAmount) {
        this.suggestedAmount = suggestedAmount;
        return this;
    }

    public AskForTotalAmountBuilder zeroAmountDefaultsToTransactionAmount(boolean zeroAmountDefaultsToTransactionAmount) {
        this.zeroAmountDefaultsToTransactionAmount = zeroAmountDefaultsToTransactionAmount;
        return this;
    }
}
