/*
 * Third setup step: stores the encryption details read from the device on the accessory and then
 * attaches accessory status updates; a failure ends setup through the shared listener passed down
 * the chain.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

final class SetupEncryptionStatusListener implements EncryptionGetStatusListener {
    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    SetupEncryptionStatusListener(MiuraPaymentAccessory accessory, SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void failure(Accessory accessory, MposError mposError) {
        this.listener.onFailure(mposError);
    }

    @Override
    public void success(Accessory accessory, EncryptionDetails encryptionDetails) {
        this.accessory.mEncryptionDetails = encryptionDetails;

        this.accessory.statusModule.attachToAccessoryStatusUpdates(new SetupAccessoryStatusListener(this.accessory, this.listener));
    }
}
