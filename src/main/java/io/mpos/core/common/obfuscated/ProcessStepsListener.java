/*
 * Receives the runner's outcome: the first step failure, or completion of all steps.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

public interface ProcessStepsListener {

    void onStepFailed(MposError mposError);

    void onAllStepsCompleted();
}
