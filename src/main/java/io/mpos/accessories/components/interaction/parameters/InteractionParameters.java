package io.mpos.accessories.components.interaction.parameters;

/**
 * Entry point for building the parameters of an interaction: the Builder picks the kind of
 * interaction and hands on the builder of its parameters.
 */
public final class InteractionParameters {

    /**
     * The private constructor leaves the nested Builder as the only entry point.
     */
    private InteractionParameters() {
    }

    public static class Builder {

        /**
         * Each method returns a fresh builder for that interaction; this Builder keeps no state of
         * its own.
         */
        public AskForConfirmationInteractionParameters.Builder askForConfirmation(final String[] prompt) {
            return new AskForConfirmationInteractionParameters.Builder(prompt);
        }

        public AskForNumberInteractionParameters.Builder askForNumber(final int[] promptIndexes) {
            return new AskForNumberInteractionParameters.Builder(promptIndexes);
        }
    }
}
