package io.mpos.accessories.components.card.parameters;

/**
 * The properties for reading a card.
 *
 */

public class ReadCardParameters {

    /**
     * Holds the value the builder supplied; the builder defaults it to true.
     */
    private boolean mShowIdleScreen;

    // ------------------------------------------------------------------------------------------ //
    // Constructors
    // ------------------------------------------------------------------------------------------ //

    /**
     * Creates an instance of <code>ReadCardParameters</code>.
     */

    private ReadCardParameters() {
        // empty
    }

    /**
     * Creates an instance of <code>ReadCardParameters</code> for the given builder.
     * @param builder The builder to set the values for.
     */

    public ReadCardParameters(Builder builder) {
        // Copies the builder's flag once, so later changes to the builder do not affect this
        // instance.
        mShowIdleScreen = builder.showIdleScreen;
    }



    // ------------------------------------------------------------------------------------------ //
    // Getter and Setter
    // ------------------------------------------------------------------------------------------ //


    public boolean isShowIdleScreen() {
        return mShowIdleScreen;
    }



    // ------------------------------------------------------------------------------------------ //
    // Inner Classes
    // ------------------------------------------------------------------------------------------ //

    /**
     * A Builder for the ReadCardParameters.
     *
     */

    public static class Builder {

        /**
         * Package-private so the ReadCardParameters constructor can read it directly.
         */
        boolean showIdleScreen;

        /**
         * Creates an instance of <code>Builder</code>.
         */

        public Builder() {
            // Idle screen defaults to on; callers opt out through showIdleScreen(false).
            showIdleScreen = true;
        }

        /**
         * Builds the ReadCardParameters for the given input.
         * @return The ReadCardParameters object.
         */

        public ReadCardParameters build() {
            // Each call creates a new instance from the builder's current state, so one builder
            // can produce several parameter objects.
            return new ReadCardParameters(this);
        }

        /**
         * Sets whether the idle screen should be shown once the card has been read successfully.
         * @param showIdleScreen If the idle screen should be shown once the card has been read
         *                       successfully.
         * @return The instance of <code>Builder</code> for method chaining.
         */

        public Builder showIdleScreen(final boolean showIdleScreen) {
            this.showIdleScreen = showIdleScreen;
            return this;
        }

    }

}
