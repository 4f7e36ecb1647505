package io.mpos.accessories.displayupdate;

/**
 * Gives the typed support data of a display update. Every PIN display update is posted with PIN
 * support data (DefaultPINDisplayUpdateSupport), so the PIN view is the support data itself.
 */
public class DefaultDisplayUpdateSupportFactory {

    public PINDisplayUpdateSupport createPINDisplayUpdateSupport(DisplayUpdateSupport support) {
        // An unchecked cast: support data of another type throws ClassCastException, and null
        // passes through as null.
        return (PINDisplayUpdateSupport) support;
    }
}
