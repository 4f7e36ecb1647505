/*
 * Implements a feature-toggle cache that reports every toggle as disabled. Reads, including both
 * getOrPut variants, return false without running the supplied block. Writes and removals are
 * ignored, and toMap always returns an empty map. As a result, every toggle stays off whatever
 * callers store.
 */
package io.mpos.shared.provider.di.module

import io.mpos.cache.MemoryCache
import io.mpos.featuretoggles.FeatureToggle

/**
 * Feature toggles for RELEASE builds
 */
internal class ReleaseFeatureTogglesManagerModule : MemoryCache<FeatureToggle, Boolean> {
    override fun get(key: FeatureToggle): Boolean = false

    override fun getOrPut(
        key: FeatureToggle,
        block: () -> Boolean
    ): Boolean = false

    override suspend fun getOrPutSafe(
        key: FeatureToggle,
        block: () -> Boolean
    ): Boolean = false

    override suspend fun getSafe(key: FeatureToggle): Boolean = false

    override fun put(key: FeatureToggle, value: Boolean) {
        // nop
    }

    override suspend fun putSafe(key: FeatureToggle, value: Boolean) {
        // nop
    }

    override fun remove(key: FeatureToggle) {
        // nop
    }

    override suspend fun removeSafe(key: FeatureToggle) {
        // nop
    }

    override fun toMap(): Map<FeatureToggle, Boolean> = emptyMap()

}
