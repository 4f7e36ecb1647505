/*
 * Callback for battery information: errors arrive with the handler that reported them, while
 * status and change notices carry only the level and battery state.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.shared.errors.DefaultMposError;

public interface BatteryListener {
    void onError(ResponseHandler handler, DefaultMposError sdkError);

    void onBatteryStatus(int level, AccessoryBatteryState state);

    void onBatteryChanged(int level, AccessoryBatteryState state);
}
