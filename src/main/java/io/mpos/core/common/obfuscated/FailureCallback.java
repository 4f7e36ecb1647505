/*
 * Single-method callback that receives the MposError when an operation fails.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

public interface FailureCallback {

    void onFailure(MposError error);
}
