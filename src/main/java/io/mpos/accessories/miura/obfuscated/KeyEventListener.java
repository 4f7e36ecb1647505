package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.events.AccessoryKeyEvent;

/**
 * Receives each key the cardholder presses on the reader.
 */
public interface KeyEventListener {
    /**
     * Called once per key press, with the handler that received it.
     */
    void update(ResponseHandler handler, AccessoryKeyEvent keyEvent);
}
