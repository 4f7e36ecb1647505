/*
 * Callback reporting whether a workflow step was approved or declined.
 */
package io.mpos.core.common.obfuscated;

public interface WorkflowCallback {
    void onApproved();

    void onDeclined();
}
