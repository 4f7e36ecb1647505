/*
 * Supplies the feature toggle manager's provider module with Android storage; every call to
 * storage creates a new StorageAndroid instance.
 */
package io.mpos.android.core.obfuscated;

import io.mpos.android.shared.featuretoggles.gateway.storage.StorageAndroid;
import io.mpos.featuretoggles.Storage;
import io.mpos.shared.provider.di.module.FeatureToggleManagerProviderModule;

public final class FeatureToggleStorageModule extends FeatureToggleManagerProviderModule {
    @Override
    public Storage storage() {
        return new StorageAndroid();
    }
}
