/*
 * Callback for a battery query run by a response handler: it gets either an error or the battery
 * level together with its battery state.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.errors.MposError;

public interface BatteryErrorListener {
    void onError(ResponseHandler handler, MposError error);

    void onBatteryLevel(ResponseHandler handler, int batteryLevel, AccessoryBatteryState batteryState);
}
