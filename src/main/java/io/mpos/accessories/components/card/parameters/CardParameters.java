package io.mpos.accessories.components.card.parameters;

/**
 * Payload for card interactions.
 *
 */

public class CardParameters {

    // ------------------------------------------------------------------------------------------ //
    // Static (Builder)
    // ------------------------------------------------------------------------------------------ //

    /**
     * Builder for the card parameters.
     *
     */

    public static class Builder {

        /**
         * Entry point for the read-card builder; it returns a fresh ReadCardParameters.Builder on
         * each call and keeps no state of its own.
         */
        public ReadCardParameters.Builder readCard() {
            return new ReadCardParameters.Builder();
        }
    }

}
