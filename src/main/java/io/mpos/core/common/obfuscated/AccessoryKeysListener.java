/*
 * Callback pair for a keys lookup: one method receives the accessory's keys, the other an error.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryKeys;

public interface AccessoryKeysListener {
    void onKeys(final AccessoryKeys accessoryKeys);
    void onError(final MposError accessoryConnectionError);
}
