package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;

/**
 * Result of injecting keys; delayed tells whether the keys take effect only later.
 */
public interface EncryptionActivateListener {

    /**
     * When delayed is true, the keys take effect only later, so callers cannot assume they are
     * active yet.
     */
    void success(Accessory accessory, EncryptionDetails encryptionDetails, boolean delayed);

    void failure(Accessory accessory, MposError error);
}
