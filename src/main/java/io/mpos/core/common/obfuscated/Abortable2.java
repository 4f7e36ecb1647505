/*
 * Declares work that can say whether it may be aborted and then be aborted.
 */
package io.mpos.core.common.obfuscated;

public interface Abortable2 {

    boolean canBeAborted();

    void abort(AbortListener listener);
    
    /**
     * Abort path used when the accessory disconnects; it takes no listener, unlike abort.
     */
    void abortAsResultOfAccessoryDisconnect();
}
