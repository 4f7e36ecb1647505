/*
 * Callback through which a response handler reports a new accessory state.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryState;

public interface AccessoryStateListener {
    void update(ResponseHandler handler, AccessoryState state);
}
