package io.mpos.shared.provider;

import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

/**
 * Outcome of disconnecting one accessory, as the provider receives it from the accessory's
 * connection.
 */
public abstract class AccessoryDisconnectListener implements SuccessFailureListener {

    public abstract void failure(MposError error);

    public abstract void success();

    /**
     * The result object is discarded, since a disconnect reports only success. Final so this
     * mapping cannot be bypassed.
     */
    @Override
    public final void onSuccess(Object result) {
        success();
    }

    @Override
    public final void onFailure(MposError mposError) {
        failure(mposError);
    }
}
