package io.mpos.core.common.obfuscated;

/**
 * A result callback whose success value is not looked at (raw, so its onSuccess takes an Object).
 */
@SuppressWarnings("rawtypes")
public interface BaseSuccessFailureListener extends ResultCallback2 {
}
