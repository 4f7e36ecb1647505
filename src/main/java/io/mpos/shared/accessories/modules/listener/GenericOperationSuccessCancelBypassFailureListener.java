package io.mpos.shared.accessories.modules.listener;

/**
 * Operation listener that is also told when the operation was bypassed (e.g. PIN entry skipped).
 */
public interface GenericOperationSuccessCancelBypassFailureListener<O, D> extends GenericOperationSuccessCancelFailureListener<O, D> {

    /**
     * Bypass carries only the object and no data, just like cancel.
     */
    void onOperationBypass(O object);
}
