/*
 * Records the state of four encryption aspects of an accessory (SRED, PIN, generic and key
 * updates), each as an EncryptionDetailsState. The first three can be changed after construction;
 * key updates have no setter and keep the value given at construction.
 */
package io.mpos.shared.accessories;

public class EncryptionDetails {
    private EncryptionDetailsState mSredState;
    private EncryptionDetailsState mPinState;
    private EncryptionDetailsState mGenericState;
    private EncryptionDetailsState mKeyUpdates;

    /**
     * Starts all four states at UNKNOWN.
     */
    public EncryptionDetails() {
        mSredState = EncryptionDetailsState.UNKNOWN;
        mPinState = EncryptionDetailsState.UNKNOWN;
        mGenericState = EncryptionDetailsState.UNKNOWN;
        mKeyUpdates = EncryptionDetailsState.UNKNOWN;
    }

    /**
     * Delegates to the four-argument constructor with key updates set to READY, unlike the
     * no-argument constructor, which uses UNKNOWN.
     */
    public EncryptionDetails(EncryptionDetailsState sredState, EncryptionDetailsState pinState, EncryptionDetailsState genericState) {
        this(sredState, pinState, genericState, EncryptionDetailsState.READY);
    }

    /**
     * Stores each state as given; null is accepted and printed as null by toString.
     */
    public EncryptionDetails(
            EncryptionDetailsState sredState,
            EncryptionDetailsState pinState,
            EncryptionDetailsState genericState,
            EncryptionDetailsState keyUpdates) {
        mSredState = sredState;
        mPinState = pinState;
        mGenericState = genericState;
        mKeyUpdates = keyUpdates;
    }

    public EncryptionDetailsState getGenericState() {
        return mGenericState;
    }

    public EncryptionDetailsState getKeyUpdates() {
        return mKeyUpdates;
    }

    public EncryptionDetailsState getPinState() {
        return mPinState;
    }

    public EncryptionDetailsState getSredState() {
        return mSredState;
    }

    public void setGenericState(EncryptionDetailsState genericState) {
        mGenericState = genericState;
    }

    public void setPinState(EncryptionDetailsState pinState) {
        mPinState = pinState;
    }

    public void setSredState(EncryptionDetailsState sredState) {
        mSredState = sredState;
    }

    /**
     * Lists all four states, key updates included.
     */
    @Override
    public String toString() {
        return "EncryptionDetails{" +
                "mSredState=" + mSredState +
                ", mPinState=" + mPinState +
                ", mGenericState=" + mGenericState +
                ", mKeyUpdates=" + mKeyUpdates +
                '}';
    }
}
