/*
 * Shows text on the accessory's display by registering one DisplayTextHandler per request, and can
 * bring back the idle screen after a delay using a Timer. displayIdleScreenAfterTimeout cancels
 * any pending idle task before scheduling a new one, so at most one is queued at a time, and
 * cancelDisplayIdleScreenAfterTimeout drops it. When the task fires, it calls displayIdleScreen on
 * the Timer's thread with a listener that ignores the result. Both display paths remove their
 * handler from the accessory before notifying the listener.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.AccessoryContext;
import io.mpos.accessories.miura.obfuscated.DisplayTextHandler;
import io.mpos.accessories.miura.obfuscated.ResponseHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.GenericNotificationDisplayModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

import java.util.Timer;
import java.util.TimerTask;

public class MiuraDisplayModule extends GenericNotificationDisplayModule {
    private TimerTask idleScreenTask;
    /**
     * There is one Timer per module, created with the module, and every idle task runs on its
     * single background thread.
     */
    private Timer timer = new Timer();

    public MiuraDisplayModule(PaymentAccessory accessory) {
        super(accessory);
        setLineWidth(21);
    }

    @Override
    public void cancelDisplayIdleScreenAfterTimeout() {
        if (this.idleScreenTask != null) {
            this.idleScreenTask.cancel();
            // Clearing the field records that nothing is pending; TimerTask.cancel on a task that
            // has already run has no effect.
            this.idleScreenTask = null;
        }
    }

    @Override
    public void displayIdleScreen(final DisplayIdleScreenListener listener) {
        // The text comes from getIdleScreenText at the moment of this call, not from when the
        // timeout was scheduled.
        DisplayTextHandler displayTextHandler = new DisplayTextHandler((MiuraPaymentAccessory) this.mAccessory, mAccessory.getIdleScreenText(), new AccessoryContext() {
            @Override
            public void onSuccess(ResponseHandler responseHandler) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                if (listener != null) {
                    listener.success(mAccessory);
                }
            }

            @Override
            public void onFailure(ResponseHandler responseHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                if (listener != null) {
                    listener.failure(mAccessory, error);
                }
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(displayTextHandler);
    }

    @Override
    public void displayIdleScreenAfterTimeout() {
        cancelDisplayIdleScreenAfterTimeout();
        this.idleScreenTask = new IdleScreenTask();
        // The delay is 5000 ms, and each new call restarts the wait: for calls at 0 ms and 3000
        // ms, the idle screen appears at 8000 ms.
        timer.schedule(this.idleScreenTask, 5000);
    }

    @Override
    public void displayPinUpdate(PinInformation pinInformation, final String[] lines, DisplayPinUpdateListener displayPinUpdateListener) {
    }

    @Override
    public void displayText(final String[] lines, final GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        // Both callbacks use listener without a null check, so callers must supply one; on
        // success, the same lines array is handed back.
        DisplayTextHandler displayTextHandler = new DisplayTextHandler((MiuraPaymentAccessory) this.mAccessory, lines, new AccessoryContext() {
            @Override
            public void onSuccess(ResponseHandler responseHandler) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                listener.onOperationSuccess(mAccessory, lines);

            }

            @Override
            public void onFailure(ResponseHandler responseHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                listener.onOperationFailure(mAccessory, error);
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(displayTextHandler);
    }

    final class IdleScreenTask extends TimerTask {
        private MiuraDisplayModule displayModule;

        private IdleScreenTask() {
            this.displayModule = MiuraDisplayModule.this;
        }

        @Override
        public final void run() {
            // Success and failure are both ignored here, so an idle screen that fails to show is
            // not reported anywhere.
            this.displayModule.displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public final void success(Accessory accessory) {
                }

                @Override
                public final void failure(Accessory accessory, MposError error) {
                }
            });
        }
    }
}
