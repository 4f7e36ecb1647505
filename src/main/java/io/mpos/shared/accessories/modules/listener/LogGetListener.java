package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Result of reading the accessory log, with the log text.
 */
public interface LogGetListener {

    /**
     * The whole log comes as a single string.
     */
    void success(Accessory accessory, String log);

    void failure(Accessory accessory, MposError error);
}
