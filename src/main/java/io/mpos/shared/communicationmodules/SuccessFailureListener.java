package io.mpos.shared.communicationmodules;

import io.mpos.errors.MposError;

/**
 * Callback for one asynchronous operation; exactly one of the two methods is called.
 */
public interface SuccessFailureListener {

    /**
     * The result is untyped; the receiver casts it to what the operation produces.
     */
    void onSuccess(Object result);

    void onFailure(MposError mposError);
}
