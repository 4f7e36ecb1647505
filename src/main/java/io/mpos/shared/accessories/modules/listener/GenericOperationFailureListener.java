package io.mpos.shared.accessories.modules.listener;

import io.mpos.errors.MposError;

/**
 * Operation failure listener to get notified if an operation failed.
 *
 * @param <O> The returned object.
 */
public interface GenericOperationFailureListener<O> {

    /**
     * Gets called when the operation performed by an
     * accessory resulted in an failure.
     *
     * @param object The parameterized object.
     * @param error  The reason of failure.
     */
    void onOperationFailure(O object, MposError error);
}
