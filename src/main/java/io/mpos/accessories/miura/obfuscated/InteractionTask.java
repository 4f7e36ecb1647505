package io.mpos.accessories.miura.obfuscated;

/**
 * The lifecycle shared by tasks run by the interaction component.
 */
public interface InteractionTask {

    /**
     * Starts the interaction.
     */
    void start();

    /**
     * The interaction is not necessarily aborted instantly and the callbacks / listeners will not necessarily not be fired anymore
     */
    void abort();

    /**
     * Checks if the interaction is busy, i.e. if there is an ongoing interaction request.
     *
     * @return <code>true</code> if the interaction is busy, <code>false</code> otherwise
     */
    boolean isBusy();
}
