/*
 * Ends a process by disconnecting the accessory and reports the outcome to a
 * StepCompletionListener as a DisconnectResult. Under keep-alive it completes at once with SUCCESS
 * and no error. Otherwise a Bolts delay runs first, then the accessory module disconnects, and the
 * result is sent only from the module's completion callback.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.config.DelayConfig;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;

/**
 * Last step of a card transaction process: disconnects the accessory after the configured delay,
 * unless the accessory parameters ask to keep it connected.
 */
public class DisconnectFromAccessoryStep extends AbstractProcessStep2 {

    private static final String TAG = "DisconnectFromAccessoryStep";

    private final AccessoryParameters accessoryParameters;
    private final AccessoryModule accessoryModule;
    private final DelayConfig delayConfig;

    public DisconnectFromAccessoryStep(AccessoryParameters accessoryParameters, AccessoryModule accessoryModule, DelayConfig delayConfig) {
        super(TAG, null);
        this.accessoryParameters = accessoryParameters;
        this.accessoryModule = accessoryModule;
        this.delayConfig = delayConfig;
    }

    public void start(final Accessory accessory, final StepCompletionListener<DisconnectResult> listener) {
        super.start();
        // A CONNECTED_BUT_UNAVAILABLE accessory is disconnected even under keep-alive.
        if (accessoryParameters.isKeepAlive()
                && accessory.getConnectionState() != AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
            Log.i(TAG, "accessory params indicate keep alive");
            listener.completed(new DisconnectResult(StepStatus.SUCCESS, null));
            return;
        }
        // The listener is not called when the delay ends, only once the module completes; if
        // onCompleted never comes, the step never completes. The continuation returns null because
        // its result is unused.
        Task.delay(delayConfig.getDeviceDisconnectDelay()).continueWith(task -> {
            accessoryModule.disconnectFromAccessory(accessory, new AccessoryDisconnectListener2() {
                // Intermediate status changes are ignored; only completion decides the result.
                @Override
                public void onStatusChanged(AccessoryProcess process, Accessory target, AccessoryProcessDetails details) {
                }

                @Override
                public void onCompleted(AccessoryProcess process, Accessory target, AccessoryProcessDetails details) {
                    MposError error = details.getError();
                    // A non-null error in the details means FAILED and travels with the result;
                    // null means SUCCESS.
                    listener.completed(new DisconnectResult(error == null ? StepStatus.SUCCESS : StepStatus.FAILED, error));
                }
            });
            return null;
        });
    }

    /**
     * Carries the step status and an error that is null on success, including the keep-alive case.
     */
    public static class DisconnectResult extends StepResult {
        public DisconnectResult(StepStatus state, MposError error) {
            this.state = state;
            this.error = error;
        }
    }
}
