/*
 * States an encryption aspect can be in, used by EncryptionDetails.
 */
package io.mpos.shared.accessories;

public enum EncryptionDetailsState {
    UNKNOWN, NOT_AVAILABLE, NOT_INITIALIZED, AWAITING_KEYS, READY, ERROR
}
