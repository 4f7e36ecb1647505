/*
 * Records an accessory provisioning result and replays it on an AccessoryProvisionListener. A
 * non-null error selects the failure callback; otherwise success is reported, with the accessory
 * in both cases.
 */
package io.mpos.shared.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.AccessoryProvisionListener;

public class AccessoryProvisionInternalEvent extends ListenerDispatcher<AccessoryProvisionListener> {
    private Accessory mAccessory;
    private MposError mError;

    public AccessoryProvisionInternalEvent(Accessory accessory) {
        this.mAccessory = accessory;
    }

    /**
     * Passing a null error here produces a success event, because dispatch tests mError for null
     * rather than relying on which constructor was used.
     */
    public AccessoryProvisionInternalEvent(Accessory accessory, MposError error) {
        mAccessory = accessory;
        mError = error;
    }

    @Override
    public void dispatch(AccessoryProvisionListener listener) {
        // A null listener is ignored, so dispatch can run with no listener registered without
        // throwing.
        if(listener == null) {
            return;
        }

        if(mError == null) {
            listener.onAccessoryProvisionSuccess(this.mAccessory);
        } else {
            listener.onAccessoryProvisionFailure(this.mAccessory, this.mError);
        }
    }
}
