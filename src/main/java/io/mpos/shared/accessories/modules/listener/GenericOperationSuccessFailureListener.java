package io.mpos.shared.accessories.modules.listener;

/**
 * Operation listener which holds both listeners in order to get notified if an operation was successful or not.
 *
 * @param <O> The returned object after requesting an operation.
 * @param <D> The data delivered on success.
 */
public interface GenericOperationSuccessFailureListener<O, D> extends GenericOperationFailureListener<O>, GenericOperationSuccessListener<O, D> {

}
