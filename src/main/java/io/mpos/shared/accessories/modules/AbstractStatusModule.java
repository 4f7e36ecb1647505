/*
 * Base for accessory status modules, whose subclasses attach listeners for general accessory
 * status, battery, card status, interaction events and key presses. The class adds nothing beyond
 * passing the accessory to the base module. Each attach method is left for a subclass to
 * implement, including how listeners are kept or replaced.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

public abstract class AbstractStatusModule extends AbstractModule {

    public AbstractStatusModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
    }

    public abstract void attachToAccessoryStatusUpdates(AccessoryStatusUpdateListener listener);

    public abstract void attachToBatteryStatusUpdates(AccessoryBatteryStatusUpdateListener listener);

    public abstract void attachToCardStatusUpdates(AccessoryCardStatusUpdateListener listener);

    public abstract void attachToInteractionEventsUpdates(AccessoryInteractionUpdateEventListener listener);

    public abstract void attachToKeyPressedUpdates(AccessoryKeyUpdateListener listener);
}
