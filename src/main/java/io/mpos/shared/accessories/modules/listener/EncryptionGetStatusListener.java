package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;

/**
 * Result of reading the encryption (P2PE) status of the accessory.
 */
public interface EncryptionGetStatusListener {

    /**
     * This only reads. The same EncryptionDetails type comes back from activating keys.
     */
    void success(Accessory accessory, EncryptionDetails encryptionDetails);

    void failure(Accessory accessory, MposError error);
}
