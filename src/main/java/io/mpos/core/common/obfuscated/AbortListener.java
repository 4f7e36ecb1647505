package io.mpos.core.common.obfuscated;

/**
 * Outcome of an abort of a running workflow: success once it stopped, failure with the error
 * that prevented it.
 */
public interface AbortListener extends SuccessFailureListener2 {
}
