/*
 * Builds and caches one feature toggle manager per merchant id and provider mode. On a cache miss,
 * provide wraps a local record store in a storage gateway and builds a server gateway over the
 * merchant secret cache and backend API. It then creates a feature service whose state is seeded
 * from the stored toggles, and syncs the resulting manager before caching and returning it. Debug
 * builds wrap the manager in an override manager backed by the shared override cache, and later
 * calls for the same key get that wrapped instance.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.cache.memoryCache
import io.mpos.core.common.obfuscated.featuretoggles.State
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.featuretoggles.Storage
import io.mpos.provider.ProviderMode
import io.mpos.shared.helper.SdkBuildType
import io.mpos.featureScope
import io.mpos.gatewayScope
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.plus

/**
 * Cached feature toggle manager provider delivers its instances on request, one per merchant id and provider mode.
 */
internal class CachedFeatureToggleManagerProvider(
    private val merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
    private val storage: Storage,
    private val backendApi: SdkBackendApi,
    private val sdkBuildType: SdkBuildType,
    private val overrideMemCache: MemoryCache<FeatureToggle, Boolean>
) : FeatureToggleManagerProvider {

    /**
     * Keyed by the pair of merchant id and provider mode, so the same merchant in two modes gets
     * two separate managers.
     */
    private val toggleManagerCache =
        memoryCache<Pair<String, ProviderMode>, FeatureToggleManager>("FTM-MemCache", featureScope)

    override suspend fun provide(merchantId: String, providerMode: ProviderMode): FeatureToggleManager {
        val cacheKey = merchantId to providerMode
        val cacheEntry = toggleManagerCache.getSafe(cacheKey)

        if (cacheEntry != null) {
            return cacheEntry
        }

        val localRecordStore = LocalRecordStore(storage)
        val storageGateway = StorageGateway(
            storage = localRecordStore,
            scope = gatewayScope + CoroutineName("StorageGateway")
        )
        val serverGateway = ServerGateway2(
            memoryCache = merchantMemCache,
            backendApi = backendApi,
            scope = gatewayScope + CoroutineName("ServerGateway")
        )

        // The state starts from the toggles already stored locally for this merchant and mode
        // rather than from nothing.
        val initState = localRecordStore.loadFeatureToggles(merchantId, providerMode)
        val state = State(initState)
        val featureService = FeatureService(
            state = state,
            storageGateway = storageGateway,
            serverGateway = serverGateway,
            scope = featureScope + CoroutineName("FeatureToggle")
        )

        val ftmImpl = FeatureToggleManagerImpl(featureService)
        // Sync is called before caching, so every manager put into the cache has had sync called
        // for its own key.
        ftmImpl.sync(merchantId, providerMode)

        var toggleManager: FeatureToggleManager = ftmImpl
        // Only debug builds get the override wrapper around the synced manager, and the wrapper,
        // not the inner manager, is what gets cached.
        if (sdkBuildType.isDebugBuild) {
            toggleManager = FeatureToggleOverrideManager(
                featureToggleManagerRelease = toggleManager,
                overrideMemCache = overrideMemCache
            )
        }

        toggleManagerCache.putSafe(cacheKey, toggleManager)

        return toggleManager
    }
}
