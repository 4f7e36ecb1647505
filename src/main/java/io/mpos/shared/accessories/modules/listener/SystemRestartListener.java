/*
 * Either success with the accessory, or failure with the accessory and the error.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Result of restarting the accessory.
 */
public interface SystemRestartListener {

    void success(Accessory accessory);

    void failure(Accessory accessory, MposError error);
}
