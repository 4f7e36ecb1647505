package io.mpos.accessories.components.interaction.parameters;

import io.mpos.accessories.components.interaction.ConfirmationKey;

import java.util.EnumSet;

/**
 * The configuration for asking the shopper to confirm the lines shown: the lines, whether they are
 * centred, the keys that answer (other keys are ignored) and whether the idle screen follows.
 */
public class AskForConfirmationInteractionParameters {

    private final String[] prompt;
    private final boolean centerText;
    private final EnumSet<ConfirmationKey> confirmationKeys;
    private final boolean showIdleScreen;

    /**
     * The builder's fields are taken over as they are. The prompt array and the key set are
     * shared, not copied, so changing them after build changes these parameters too.
     */
    private AskForConfirmationInteractionParameters(final Builder builder) {
        this.prompt = builder.prompt;
        this.centerText = builder.centerText;
        this.confirmationKeys = builder.confirmationKeys;
        this.showIdleScreen = builder.showIdleScreen;
    }

    public String[] getPrompt() {
        return prompt;
    }

    public boolean isCenterText() {
        return centerText;
    }

    public EnumSet<ConfirmationKey> getConfirmationKeys() {
        return confirmationKeys;
    }

    public boolean isShowIdleScreen() {
        return showIdleScreen;
    }

    public static class Builder {

        String[] prompt;
        /**
         * The Builder has no setter for centerText, so it is always false.
         */
        boolean centerText;
        /**
         * The Builder has no setter for the keys, so every built instance answers to OK and CANCEL
         * only.
         */
        EnumSet<ConfirmationKey> confirmationKeys = EnumSet.of(ConfirmationKey.OK, ConfirmationKey.CANCEL);
        boolean showIdleScreen;

        /**
         * The lines are shown as given; OK and CANCEL answer, and the idle screen follows.
         */
        public Builder(final String[] prompt) {
            // The prompt is neither checked nor copied; null reaches the parameters as null.
            this.prompt = prompt;
            // The idle screen follows by default; showIdleScreen(false) turns this off.
            this.showIdleScreen = true;
        }

        public AskForConfirmationInteractionParameters.Builder showIdleScreen(boolean showIdleScreen) {
            this.showIdleScreen = showIdleScreen;
            return this;
        }

        public AskForConfirmationInteractionParameters build() {
            return new AskForConfirmationInteractionParameters(this);
        }
    }
}
