package io.mpos.shared.accessories.modules;

/**
 * Answer of the cardholder to a confirmation on the accessory.
 */
public enum InteractionResult {
    /**
     * Besides YES and CANCEL there is only UNKNOWN, so callers must handle an answer that is
     * neither.
     */
    UNKNOWN,
    YES,
    CANCEL
}
