package io.mpos.accessories.miura.obfuscated;

import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;

/**
 * Receives the PIN entry progress; digitCount is -1 unless the event is PIN_DIGITS_CHANGED.
 */
public interface PinStatusListener {
    /**
     * Check the event before reading digitCount; it is -1 for any event other than
     * PIN_DIGITS_CHANGED.
     */
    void update(ResponseHandler handler, AccessoryInteractionUpdateEvent event, int digitCount);
}
