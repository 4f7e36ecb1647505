/*
 * Two values: normal, or awaiting a transaction abort.
 */
package io.mpos.accessories.miura.obfuscated;

public enum AbortState {
    NORMAL,
    AWAITING_TRANSACTION_ABORT
}
