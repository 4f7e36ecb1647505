package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

/**
 * Last setup step: once the idle screen shows, the setup chain is done and reports success; a
 * failure to show it ends the chain through the shared listener.
 */
final class SetupIdleScreenListener implements DisplayIdleScreenListener {
    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    SetupIdleScreenListener(MiuraPaymentAccessory accessory, SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void failure(Accessory accessory, MposError mposError) {
        // Even with every subscription in place, failing to show the idle screen fails the whole
        // setup.
        this.listener.onFailure(mposError);
    }

    @Override
    public void success(Accessory accessory) {
        // This is the only onSuccess call in the chain. It passes null because setup produces no
        // result value.
        this.listener.onSuccess(null);
    }
}
