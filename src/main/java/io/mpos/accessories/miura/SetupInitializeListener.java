/*
 * First step of the setup chain started on connection: after the device is initialized it requests
 * the device information, and an initialization failure goes straight to the shared setup
 * listener.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

final class SetupInitializeListener implements SystemInitializeListener {
    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    SetupInitializeListener(MiuraPaymentAccessory accessory, SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void failure(Accessory accessory, MposError mposError) {
        this.listener.onFailure(mposError);
    }

    @Override
    public void success(Accessory accessory) {
        this.accessory.systemModule.getInformation(new SetupInformationListener(this.accessory, this.listener));
    }
}
