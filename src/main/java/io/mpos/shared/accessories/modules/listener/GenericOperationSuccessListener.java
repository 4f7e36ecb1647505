package io.mpos.shared.accessories.modules.listener;

/**
 * Operation success listener.
 *
 * @param <O> The object the operation ran on.
 * @param <D> The data delivered on success.
 */
public interface GenericOperationSuccessListener<O, D> {

    /**
     * A single abstract method, so it can be given as a lambda.
     */
    void onOperationSuccess(O object, D data);
}
