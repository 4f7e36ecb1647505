package io.mpos.core.common.obfuscated;

/**
 * Timings of texts shown on the accessory display.
 */
public final class DisplayTimings {

    /**
     * Milliseconds between showing a text and reporting it as shown, so that the text stays
     * readable before the next one replaces it.
     */
    public static final long THRESHOLD_TIME_BETWEEN_DISPLAY_AND_REPLY = 300L;

    /**
     * Holds constants only and is never instantiated.
     */
    private DisplayTimings() {
    }
}
