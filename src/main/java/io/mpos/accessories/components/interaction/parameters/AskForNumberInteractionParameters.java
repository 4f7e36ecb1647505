/*
 * Carries the settings for a numeric entry: primary and auxiliary prompts or prompt indexes, digit
 * format and limits, a default number, auto-confirm and skip flags, an amount with currency to
 * show on top, and whether to return to the idle screen. Each of the three Builder constructors
 * turns the idle screen on. Optional setters then chain, and build copies every Builder field into
 * a new instance.
 */
package io.mpos.accessories.components.interaction.parameters;

import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;

/**
 * The configuration for gathering the entry of a number.
 *
 */

public class AskForNumberInteractionParameters {
    private InteractionPrompt auxiliaryInteractionPrompt;

    /**
     * Both stay null unless numberFormat is called, which sets the two of them together.
     */
    private Integer integerDigits;
    private Integer fractionDigits;

    private BigDecimal defaultNumber;
    private boolean autoConfirm;
    private boolean isSkippable;

    private BigDecimal amount;
    private Currency currency;

    private InteractionPrompt interactionPrompt;
    private boolean showIdleScreen;

    private int[] promptIndexes;

    /**
     * These are boxed, so each stays null when its Builder setter is never called or is given
     * null.
     */
    private Byte maximumNumberOfDigits;
    private Byte minimumNumberOfDigits;

    private AskForNumberInteractionParameters() {
        // nothing
    }

    /**
     * Later setter calls on the Builder do not change an instance that is already built. The
     * exception is promptIndexes, whose array is shared by reference.
     */
    private AskForNumberInteractionParameters(final Builder builder) {
        this.interactionPrompt = builder.interactionPrompt;
        this.auxiliaryInteractionPrompt = builder.auxiliaryInteractionPrompt;

        this.integerDigits = builder.integerDigits;
        this.fractionDigits = builder.fractionDigits;

        this.defaultNumber = builder.defaultNumber;
        this.autoConfirm = builder.autoConfirm;

        this.amount = builder.amount;
        this.currency = builder.currency;
        this.showIdleScreen = builder.showIdleScreen;
        this.promptIndexes = builder.promptIndexes;
        this.maximumNumberOfDigits = builder.maximumNumberOfDigits;
        this.minimumNumberOfDigits = builder.minimumNumberOfDigits;
        this.isSkippable = builder.isSkippable;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public InteractionPrompt getAuxiliaryInteractionPrompt() {
        return auxiliaryInteractionPrompt;
    }

    public Currency getCurrency() {
        return currency;
    }

    public BigDecimal getDefaultNumber() {
        return defaultNumber;
    }

    public Integer getFractionDigits() {
        return fractionDigits;
    }

    public Integer getIntegerDigits() {
        return integerDigits;
    }

    public InteractionPrompt getInteractionPrompt() {
        return interactionPrompt;
    }

    public Byte getMaximumNumberOfDigits() {
        return maximumNumberOfDigits;
    }

    public Byte getMinimumNumberOfDigits() {
        return minimumNumberOfDigits;
    }

    public int[] getPromptIndexes() {
        return promptIndexes;
    }

    public boolean isAutoConfirm() {
        return autoConfirm;
    }
    
    /**
     * Returns true only when both amount and currency are non-null. If displayAmountOnTop is never
     * called, amount stays null and the result is false even though currency is UNKNOWN.
     * displayAmountOnTop(new BigDecimal("10.00"), null) also gives false.
     */
    public boolean isDisplayAmount() {
        return amount != null && currency != null;
    }

    public boolean isShowIdleScreen() {
        return showIdleScreen;
    }

    public boolean isSkippable() {
        return isSkippable;
    }

    public static class Builder {
        InteractionPrompt interactionPrompt;
        InteractionPrompt auxiliaryInteractionPrompt;

        Integer integerDigits;
        Integer fractionDigits;

        BigDecimal defaultNumber;
        boolean autoConfirm;
        boolean isSkippable;

        BigDecimal amount;
        /**
         * Starts at UNKNOWN rather than null, so getCurrency returns UNKNOWN when
         * displayAmountOnTop is never called.
         */
        Currency currency = Currency.UNKNOWN;
        boolean showIdleScreen;

        Byte maximumNumberOfDigits;
        Byte minimumNumberOfDigits;

        int[] promptIndexes;

        /**
         * Sets only the index array, kept by reference, and leaves both prompts null.
         */
        public Builder(final int[] promptIndexes) {
            this.promptIndexes = promptIndexes;
            this.showIdleScreen = true;
        }

        /**
         * Sets the auxiliary prompt to EMPTY.
         */
        public Builder(final InteractionPrompt interactionPrompt) {
            this.interactionPrompt = interactionPrompt;
            this.auxiliaryInteractionPrompt = InteractionPrompt.EMPTY;
            this.showIdleScreen = true;
        }

        /**
         * Stores the auxiliary prompt as given, including null.
         */
        public Builder(final InteractionPrompt interactionPrompt, final InteractionPrompt auxiliaryInteractionPrompt) {
            this.interactionPrompt = interactionPrompt;
            this.auxiliaryInteractionPrompt = auxiliaryInteractionPrompt;
            this.showIdleScreen = true;
        }

        public AskForNumberInteractionParameters.Builder autoConfirm(boolean autoConfirm) {
            this.autoConfirm = autoConfirm;
            return this;
        }

        public AskForNumberInteractionParameters build() {
            return new AskForNumberInteractionParameters(this);
        }

        public AskForNumberInteractionParameters.Builder defaultNumber(BigDecimal defaultNumber) {
            this.defaultNumber = defaultNumber;
            return this;
        }

        public AskForNumberInteractionParameters.Builder displayAmountOnTop(BigDecimal amount, Currency currency) {
            this.amount = amount;
            this.currency = currency;
            return this;
        }

        public AskForNumberInteractionParameters.Builder maximumNumberOfDigits(Byte maximumNumberOfDigits) {
            this.maximumNumberOfDigits = maximumNumberOfDigits;
            return this;
        }

        public AskForNumberInteractionParameters.Builder minimumNumberOfDigits(Byte minimumNumberOfDigits) {
            this.minimumNumberOfDigits = minimumNumberOfDigits;
            return this;
        }

        /**
         * Takes primitive ints and boxes them, so both getters return non-null after this call.
         * For example, numberFormat(4, 2) gives integerDigits 4 and fractionDigits 2.
         */
        public AskForNumberInteractionParameters.Builder numberFormat(final int integerDigits, final int fractionDigits) {
            this.integerDigits = integerDigits;
            this.fractionDigits = fractionDigits;
            return this;
        }

        public AskForNumberInteractionParameters.Builder showIdleScreen(boolean showIdleScreen) {
            this.showIdleScreen = showIdleScreen;
            return this;
        }

        /**
         * Skipping is off unless this setter is called with true.
         */
        public AskForNumberInteractionParameters.Builder skippable(boolean isSkippable) {
            this.isSkippable = isSkippable;
            return this;
        }
    }
}
