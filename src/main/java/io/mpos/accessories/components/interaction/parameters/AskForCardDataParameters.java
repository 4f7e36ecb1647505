/*
 * Carries the settings for collecting card data: which prompts to show, whether to return to the
 * idle screen, and a moto strategy and type. The Builder takes the prompts in its constructor,
 * starts with the idle screen off and the default moto strategy, and leaves the moto type null
 * unless it is set. build copies all four Builder fields into a new instance.
 */
package io.mpos.accessories.components.interaction.parameters;

import io.mpos.accessories.components.interaction.CardDataPrompt;
import io.mpos.accessories.components.interaction.moto.DefaultMotoStrategy;
import io.mpos.accessories.components.interaction.moto.MotoStrategy;
import io.mpos.accessories.components.interaction.moto.MotoType;

import java.util.Arrays;

/**
 * The configuration for gathering the entry of card data.
 *
 */

public class AskForCardDataParameters {
    private CardDataPrompt[] cardDataPrompts;
    private boolean showIdleScreen;
    private MotoStrategy motoStrategy;
    private MotoType motoType;

    private AskForCardDataParameters(final Builder builder) {
        this.cardDataPrompts = builder.cardDataPrompts;
        this.showIdleScreen = builder.showIdleScreen;
        this.motoStrategy = builder.motoStrategy;
        this.motoType = builder.motoType;
    }

    /**
     * Compares only the idle screen flag and the contents of the prompt array. Moto strategy and
     * type are ignored, so parameters that differ only in those two count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AskForCardDataParameters)) return false;

        AskForCardDataParameters that = (AskForCardDataParameters) o;

        if (showIdleScreen != that.showIdleScreen) return false;
        return Arrays.equals(cardDataPrompts, that.cardDataPrompts);
    }

    public CardDataPrompt[] getCardDataPrompts() {
        return cardDataPrompts;
    }

    public MotoStrategy getMotoStrategy() {
        return motoStrategy;
    }

    public MotoType getMotoType() {
        return motoType;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal instances hash alike.
        int result = Arrays.hashCode(cardDataPrompts);
        result = 31 * result + (showIdleScreen ? 1 : 0);
        return result;
    }

    public boolean isShowIdleScreen() {
        return showIdleScreen;
    }

    @Override
    public String toString() {
        return "AskForCardDataParameters{" +
                "cardDataPrompts=" + Arrays.toString(cardDataPrompts) +
                ", showIdleScreen=" + showIdleScreen +
                '}';
    }

    public static class Builder {
        private CardDataPrompt[] cardDataPrompts;
        private boolean showIdleScreen;
        private MotoStrategy motoStrategy = DefaultMotoStrategy.INSTANCE;
        private MotoType motoType;

        /**
         * No Builder method sets this flag back to false, and it stays false if this method is
         * never called.
         */
        public AskForCardDataParameters.Builder showIdleScreen() {
            this.showIdleScreen = true;
            return this;
        }

        public AskForCardDataParameters build() {
            return new AskForCardDataParameters(this);
        }

        /**
         * Stores the varargs array itself. A call with no arguments gives an empty array, and
         * getCardDataPrompts returns this same array.
         */
        public Builder(final CardDataPrompt... cardDataPrompts) {
            this.cardDataPrompts = cardDataPrompts;
        }

        public AskForCardDataParameters.Builder motoStrategy(MotoStrategy motoStrategy) {
            // Stores the value as given, so null replaces the default strategy.
            this.motoStrategy = motoStrategy;
            return this;
        }

        public AskForCardDataParameters.Builder motoType(MotoType motoType) {
            this.motoType = motoType;
            return this;
        }
    }
}
