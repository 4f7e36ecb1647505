/*
 * Callback that receives a single boolean result from an operation.
 */
package io.mpos.core.common.obfuscated;

public interface BooleanResultListener {
    void success(boolean result);
}
