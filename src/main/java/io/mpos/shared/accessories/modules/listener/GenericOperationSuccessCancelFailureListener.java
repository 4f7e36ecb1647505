package io.mpos.shared.accessories.modules.listener;

/**
 * Operation listener that, besides success and failure, is told when the operation was canceled.
 */
public interface GenericOperationSuccessCancelFailureListener<O, D> extends GenericOperationSuccessFailureListener<O, D> {

    /**
     * Cancel carries only the object, with no data and no error.
     */
    void onOperationCancel(O object);
}
