package io.mpos.accessories.miura.obfuscated;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

/**
 * Told when the cardholder cancels on the reader while a handler waits.
 */
public interface CancelHandler {
    /**
     * The handler that was waiting is passed along with the reason for the cancel.
     */
    void cancel(ResponseHandler handler, AbstractCardProcessingModule.CancelReason cancelReason);
}
