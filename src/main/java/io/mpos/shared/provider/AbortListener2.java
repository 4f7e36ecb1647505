package io.mpos.shared.provider;

import io.mpos.core.common.obfuscated.AbortListener;
import io.mpos.errors.MposError;

/**
 * Outcome of a merchant abort of a running workflow, as the provider receives it.
 */
public interface AbortListener2 extends AbortListener {

    void success();

    /**
     * Called instead of success when the abort did not go through; error carries the reason.
     */
    void failure(MposError error);
}
