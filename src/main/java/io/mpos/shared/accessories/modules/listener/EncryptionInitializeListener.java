package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

import java.util.Map;

/**
 * Result of initialising the keys on the accessory, with the bootstrap properties it produced.
 */
public interface EncryptionInitializeListener {

    /**
     * bootstrapProperties is the map AccessoryKeysWrapper reads under iksn, productSigning,
     * terminal and temporaryKeyLoading.
     */
    void success(Accessory accessory, Map<String, Object> bootstrapProperties);

    void failure(Accessory accessory, MposError error);
}
