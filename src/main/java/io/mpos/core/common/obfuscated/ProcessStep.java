/*
 * Step run by ProcessStepsRunner; execute reports its outcome to the listener, and cancel stops
 * it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Profiler;

public interface ProcessStep {

    void execute(TransactionStepContext context, SuccessFailureListener listener, Profiler profiler);

    void cancel();
}
