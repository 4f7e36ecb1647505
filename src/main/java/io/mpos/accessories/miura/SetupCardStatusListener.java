/*
 * Sixth setup step: records whether a card is present from the first card status, then attaches
 * key press updates. Later card events update the flag and are posted on the event bus; failures
 * go to the shared setup listener.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.accessorycomponent.AccessoryCardStateChangedBusEvent;

final class SetupCardStatusListener implements AccessoryCardStatusUpdateListener {
    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    SetupCardStatusListener(MiuraPaymentAccessory accessory, SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void failure(Accessory accessory, MposError mposError) {
        this.listener.onFailure(mposError);
    }

    @Override
    public void success(Accessory accessory, AccessoryCardEvent accessoryCardEvent) {
        // Any first event other than INSERTED marks the card as absent.
        boolean cardInserted = accessoryCardEvent == AccessoryCardEvent.INSERTED;
        this.accessory.mCardPresent = cardInserted;
        this.accessory.statusModule.attachToKeyPressedUpdates(new SetupKeyPressedListener(this.accessory, this.listener));
    }

    @Override
    public void update(Accessory accessory, AccessoryCardEvent accessoryCardEvent) {
        // Only INSERTED and REMOVED change the flag; other events leave it as it is but are still
        // posted.
        switch (accessoryCardEvent) {
            case INSERTED:
                this.accessory.mCardPresent = true;
                break;
            case REMOVED:
                this.accessory.mCardPresent = false;
                break;
        }

        BusProvider.getInstance().post(new AccessoryCardStateChangedBusEvent(accessory, accessoryCardEvent));
    }
}
