/*
 * Connects the shared status-module contract to a Miura accessory by wrapping each caller listener
 * in a device-specific handler object. Each attach method builds one handler around an anonymous
 * callback object, and for device, interaction and key updates also a lambda for later changes,
 * then hands it to the accessory through addAndSetupChainHandler. Callbacks forward to the
 * listener as success for a first result, update for later changes, and failure for errors. Every
 * error callback calls removeChainHandler on the reporting handler before telling the listener.
 * The only state used is the inherited mAccessory.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.AccessoryContext;
import io.mpos.accessories.miura.obfuscated.BatteryListener;
import io.mpos.accessories.miura.obfuscated.BatteryStatusHandler;
import io.mpos.accessories.miura.obfuscated.CardEventListener;
import io.mpos.accessories.miura.obfuscated.CardStatusHandler;
import io.mpos.accessories.miura.obfuscated.DeviceStatusHandler;
import io.mpos.accessories.miura.obfuscated.KeyboardStatusHandler;
import io.mpos.accessories.miura.obfuscated.PinStatusHandler;
import io.mpos.accessories.miura.obfuscated.ResponseHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;
import io.mpos.shared.errors.DefaultMposError;

public class MiuraStatusModule extends AbstractStatusModule {

    /**
     * Any PaymentAccessory is accepted here, but every attach method casts mAccessory to
     * MiuraPaymentAccessory, so passing another type only fails later with a ClassCastException
     * when a listener is attached.
     */
    public MiuraStatusModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void attachToAccessoryStatusUpdates(AccessoryStatusUpdateListener listener) {

        // The handler gets two callbacks: the anonymous context reports the first success or an
        // error, while the lambda carries each later AccessoryState through notifyStatusUpdate.
        DeviceStatusHandler deviceStatusHandler = new DeviceStatusHandler((MiuraPaymentAccessory) mAccessory, new AccessoryContext() {
            @Override
            public void onSuccess(ResponseHandler chainHandler) {
                // The listener may be null; the handler is still attached and its results are
                // dropped.
                if (listener != null) {
                    listener.success(mAccessory);
                }
            }

            // Removal runs before the null check, so a failing handler is removed from the
            // accessory even when no listener is attached.
            @Override
            public void onError(ResponseHandler chainHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(chainHandler);
                if (listener != null) {
                    listener.failure(mAccessory, error);
                }
            }
        }, (chainHandler, state) -> notifyStatusUpdate(listener, chainHandler, state));
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(deviceStatusHandler);
    }

    /**
     * Forwards the state unchanged as an update; the chain handler argument plays no part in the
     * result.
     */
    private void notifyStatusUpdate(AccessoryStatusUpdateListener listener, ResponseHandler chainHandler, AccessoryState state) {
        if (listener != null) {
            listener.update(mAccessory, state);
        }
    }

    @Override
    public void attachToBatteryStatusUpdates(AccessoryBatteryStatusUpdateListener listener) {
        // Battery results arrive through one listener object with three callbacks instead of a
        // separate lambda; the first reading is reported as success and later changes as update.
        BatteryStatusHandler batteryStatusHandler = new BatteryStatusHandler((MiuraPaymentAccessory) mAccessory, new BatteryListener() {
            @Override
            public void onBatteryStatus(int batteryLevel, AccessoryBatteryState state) {
                if (listener != null) {
                    listener.success(mAccessory, state, batteryLevel);
                }
            }

            // Unlike the other handlers, this error callback receives a DefaultMposError, which is
            // passed to the listener as it is.
            @Override
            public void onError(ResponseHandler chainHandler, DefaultMposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(chainHandler);
                if (listener != null) {
                    listener.failure(mAccessory, error);
                }
            }

            @Override
            public void onBatteryChanged(int batteryLevel, AccessoryBatteryState state) {
                if (listener != null) {
                    listener.update(mAccessory, state, batteryLevel);
                }
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(batteryStatusHandler);
    }

    @Override
    public void attachToCardStatusUpdates(AccessoryCardStatusUpdateListener listener) {
        // Card events follow the same split as battery: onCardEvent gives the first result as
        // success, and onCardEventUpdate gives later card events as update.
        CardStatusHandler cardStatusHandler = new CardStatusHandler((MiuraPaymentAccessory) mAccessory, new CardEventListener() {

            @Override
            public void onCardEvent(AccessoryCardEvent event) {
                if (listener != null) {
                    listener.success(mAccessory, event);
                }
            }

            // As with the other handlers, removal comes first so a card handler that failed does
            // not stay registered on the accessory.
            @Override
            public void onError(ResponseHandler chainHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(chainHandler);
                if (listener != null) {
                    listener.failure(mAccessory, error);
                }
            }

            @Override
            public void onCardEventUpdate(AccessoryCardEvent event) {
                if (listener != null) {
                    listener.update(mAccessory, event);
                }
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(cardStatusHandler);
    }

    @Override
    public void attachToInteractionEventsUpdates(AccessoryInteractionUpdateEventListener listener) {
        // Interaction events such as PIN entry updates come from PinStatusHandler; its lambda
        // carries an event plus a retry count to notifyInteractionUpdate.
        PinStatusHandler pinStatusHandler = new PinStatusHandler((MiuraPaymentAccessory) mAccessory, new AccessoryContext() {
            @Override
            public void onSuccess(ResponseHandler chainHandler) {
                if (listener != null) {
                    listener.success(mAccessory);
                }
            }

            @Override
            public void onError(ResponseHandler chainHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(chainHandler);
                if (listener != null) {
                    listener.failure(mAccessory, error);
                }
            }
        }, (chainHandler, updateEvent, retry) -> notifyInteractionUpdate(listener, chainHandler, updateEvent, retry));
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(pinStatusHandler);
    }

    /**
     * The retry count goes to the listener unchanged, so its range and meaning are whatever the
     * handler supplies.
     */
    private void notifyInteractionUpdate(AccessoryInteractionUpdateEventListener listener,
                                         ResponseHandler chainHandler, AccessoryInteractionUpdateEvent updateEvent, int retry) {
        if (listener != null) {
            listener.update(mAccessory, updateEvent, retry);
        }
    }

    @Override
    public void attachToKeyPressedUpdates(AccessoryKeyUpdateListener listener) {
        // Key presses use the same context-plus-lambda pattern as device status, with each
        // AccessoryKeyEvent routed through notifyKeyUpdate.
        KeyboardStatusHandler keyboardStatusHandler = new KeyboardStatusHandler((MiuraPaymentAccessory) mAccessory, new AccessoryContext() {
            @Override
            public void onSuccess(ResponseHandler chainHandler) {
                if (listener != null) {
                    listener.success(mAccessory);
                }
            }

            // Same ordering as the other error paths: the handler is removed from the accessory
            // before the listener, if any, hears of the failure.
            @Override
            public void onError(ResponseHandler chainHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(chainHandler);
                if (listener != null) {
                    listener.failure(mAccessory, error);
                }
            }
        }, (chainHandler, event) -> notifyKeyUpdate(listener, chainHandler, event));
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(keyboardStatusHandler);
    }

    /**
     * Passes the key event through as an update; nothing is filtered or changed on the way.
     */
    private void notifyKeyUpdate(AccessoryKeyUpdateListener listener, ResponseHandler chainHandler, AccessoryKeyEvent event) {
        if (listener != null) {
            listener.update(mAccessory, event);
        }
    }
}
