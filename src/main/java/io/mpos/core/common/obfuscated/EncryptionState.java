/*
 * Records whether key injection finished and which encryption features were ready. flags stays
 * null until set, and the workflow always sets it to a set that may be empty.
 */
package io.mpos.core.common.obfuscated;

import java.util.EnumSet;

public class EncryptionState {

    private boolean done;
    private EnumSet<EncryptionFeature> flags;

    public enum EncryptionFeature {
        SRED,
        PIN,
        GENERIC
    }

    public void setFlags(EnumSet<EncryptionFeature> encryptionFeatures) {
        this.flags = encryptionFeatures;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }

    public EnumSet<EncryptionFeature> getFlags() {
        return flags;
    }
}
