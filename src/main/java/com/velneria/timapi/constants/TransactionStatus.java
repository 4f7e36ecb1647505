package com.velneria.timapi.constants;

/**
 * What the terminal is doing in a transaction, as it reports it through status notifications.
 */
public enum TransactionStatus {
    /**
     * Each value goes on the wire by its Java name, so renaming one changes the protocol.
     */
    IDLE,
    WAIT_FOR_CARD,
    WAIT_FOR_PIN,
    PROCESSING
}
