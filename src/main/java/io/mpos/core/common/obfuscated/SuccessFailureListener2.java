package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

/**
 * call-back listener that provides methods which are called base on the success of the requested action.
 */
public interface SuccessFailureListener2 {

    /**
     * Successful completion of the requested action.
     */
    void success();

    /**
     * Failure handler for the requested action.
     *
     * @param mposError - error caused by the requested action.
     */
    void failure(MposError mposError);
}
