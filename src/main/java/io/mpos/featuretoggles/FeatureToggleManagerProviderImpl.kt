/*
 * Builds and caches one FeatureToggleManager per merchant id and provider mode. On a cache miss,
 * it connects a RecordsStorage-backed storage gateway and a server gateway to a
 * FeatureToggleFeature. That feature's initial state is read from storage. The feature is wrapped
 * in a release manager that starts a server sync right away. In debug builds, a second wrapper
 * lets in-memory overrides take priority. The finished manager goes into an in-memory cache, so
 * later calls with the same pair reuse it and do not start another sync.
 */
package io.mpos.featuretoggles

import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.MemoryCache
import io.mpos.cache.memoryCache
import io.mpos.featureScope
import io.mpos.featuretoggles.business.FeatureToggleFeature
import io.mpos.featuretoggles.business.FeatureToggleManagerDebug
import io.mpos.featuretoggles.business.FeatureToggleManagerRelease
import io.mpos.featuretoggles.business.State
import io.mpos.featuretoggles.gateway.server.ServerGatewayImpl
import io.mpos.featuretoggles.gateway.storage.RecordsStorage
import io.mpos.featuretoggles.gateway.storage.Storage
import io.mpos.featuretoggles.gateway.storage.StorageGatewayImpl
import io.mpos.featuretoggles.gateway.storage.readFeatureToggles
import io.mpos.gatewayScope
import io.mpos.provider.ProviderMode
import io.mpos.shared.helper.SdkBuildType
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.plus

internal class FeatureToggleManagerProviderImpl(
    private val merchantMemCache: MemoryCache<String, String>,
    private val storage: Storage,
    private val backendApi: SdkBackendApi,
    private val sdkBuildType: SdkBuildType,
    private val overrideMemCache: MemoryCache<FeatureToggle, Boolean>,
) : FeatureToggleManagerProvider {

    /**
     * Keyed by the merchant id and provider mode pair, so one merchant gets a separate manager for
     * each mode.
     */
    private val ftmMemCache = memoryCache<Pair<String, ProviderMode>, FeatureToggleManager>(
        "FTM-MemCache",
        featureScope
    )

    override suspend fun provide(merchantId: String, providerMode: ProviderMode): FeatureToggleManager {
        val key = merchantId to providerMode
        // On a hit, the method returns early without reading storage again or starting a new sync.
        ftmMemCache.getSafe(key)?.also { return it }

        val recordsStorage = RecordsStorage(storage)
        val storageGateway = StorageGatewayImpl(
            recordsStorage,
            scope = gatewayScope + CoroutineName("StorageGateway")
        )
        val serverGateway = ServerGatewayImpl(
            merchantMemCache,
            backendApi,
            scope = gatewayScope + CoroutineName("ServerGateway")
        )

        // Seeds the feature state with the toggles already stored for this merchant and mode.
        val state = State(featureToggles = recordsStorage.readFeatureToggles(merchantId, providerMode))
        val feature = FeatureToggleFeature(
            state,
            storageGateway,
            serverGateway,
            scope = featureScope + CoroutineName("FeatureToggle")
        )

        var manager: FeatureToggleManager = FeatureToggleManagerRelease(feature, featureScope).apply {
            sync(merchantId, providerMode)
        }

        if (sdkBuildType.isDebugBuild) {
            manager = FeatureToggleManagerDebug(manager, overrideMemCache)
        }

        ftmMemCache.putSafe(key, manager)
        return manager
    }
}
