/*
 * Mocks the accessory status module with subscriptions that do nothing. Each attach method keeps
 * no reference to its listener and never calls it, so callers receive no status, battery, card,
 * interaction or key events.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

public class MockStatusModule extends AbstractStatusModule {

    // init

    public MockStatusModule(PaymentAccessory paymentAccessory) {
        // Passes the accessory to the base status module; this class adds no state of its own.
        super(paymentAccessory);
    }

    // public

    @Override
    public void attachToAccessoryStatusUpdates(AccessoryStatusUpdateListener listener) {
        // no-op
    }

    @Override
    public void attachToBatteryStatusUpdates(AccessoryBatteryStatusUpdateListener listener) {
        // no-op
    }

    @Override
    public void attachToCardStatusUpdates(AccessoryCardStatusUpdateListener listener) {
        // no-op
    }

    @Override
    public void attachToInteractionEventsUpdates(AccessoryInteractionUpdateEventListener listener) {
        // no-op
    }

    @Override
    public void attachToKeyPressedUpdates(AccessoryKeyUpdateListener listener) {
        // no-op
    }
}
