/*
 * Seventh setup step: after key press updates are attached, it attaches interaction event updates.
 * Each later key press is posted on the event bus, and failures go to the shared setup listener.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryKeyPressedBusEvent;

final class SetupKeyPressedListener implements AccessoryKeyUpdateListener {
    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    SetupKeyPressedListener(MiuraPaymentAccessory accessory, SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void failure(Accessory accessory, MposError mposError) {
        this.listener.onFailure(mposError);
    }

    @Override
    public void success(Accessory accessory) {
        this.accessory.statusModule.attachToInteractionEventsUpdates(new SetupInteractionListener(this.accessory, this.listener));
    }

    @Override
    public void update(Accessory accessory, AccessoryKeyEvent accessoryKeyEvent) {
        BusProvider.getInstance().post(new AccessoryKeyPressedBusEvent(accessory, accessoryKeyEvent));
    }
}
