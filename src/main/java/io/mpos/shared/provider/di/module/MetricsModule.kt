/*
 * Wires the metrics pipeline. A scheduler gateway and a backend gateway (built on the SDK backend
 * API and the merchant secret memory cache) feed a MetricsSenderFeature that starts in IdleState.
 * FeatureMetricsSender wraps that feature as the MetricsSenderBoundary used elsewhere. Gateways
 * run on gatewayScope and the feature on featureScope. Every provider here is a singleton, so each
 * piece exists once per component, and the feature and sender share the same backend gateway.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides

import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.FeatureMetricsSender
import io.mpos.core.common.obfuscated.GatewayResponse
import io.mpos.core.common.obfuscated.MetricsBackendGateway
import io.mpos.core.common.obfuscated.MetricsSenderFeature
import io.mpos.core.common.obfuscated.SchedulerGateway
import io.mpos.core.common.obfuscated.SendState
import io.mpos.feature.Feature
import io.mpos.gatewayScope
import io.mpos.featureScope
import io.mpos.shared.metrics.MetricsSenderBoundary

import javax.inject.Singleton

import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

@Module
open class MetricsModule {

    @Provides
    @Singleton
    internal open fun provideMetricsBackendGateway(
        sdkBackendApi: SdkBackendApi,
        merchantMemCache: MemoryCache<String, CacheableMerchantSecret>
    ): MetricsBackendGateway {
        return MetricsBackendGateway(sdkBackendApi, merchantMemCache, gatewayScope)
    }

    @Provides
    @Singleton
    internal open fun provideMetricsSender(
        feature: Feature<SendState, GatewayResponse>
    ): MetricsSenderBoundary {
        return FeatureMetricsSender(feature)
    }

    @Provides
    @Singleton
    internal open fun provideMetricsSenderFeature(
        schedulerGateway: SchedulerGateway,
        backendGateway: MetricsBackendGateway
    ): io.mpos.feature.Feature<SendState, GatewayResponse> {
        // Retry behaviour comes from MAX_METRICS_PER_RUN as maxRetries and from the lambda below,
        // which maps a retry count to a wait time.
        return MetricsSenderFeature(
            initialState = SendState.IdleState,
            scope = featureScope,
            schedulerGateway = schedulerGateway,
            metricsBackendGateway = backendGateway,
            maxRetries = MAX_METRICS_PER_RUN,
            timeoutBetweenRetries = TIMEOUT_MS_BETWEEN_RETRIES
        )
    }

    @Provides
    @Singleton
    internal open fun provideSchedulerGateway(): SchedulerGateway {
        return SchedulerGateway(gatewayScope)
    }

    companion object {

        private const val MAX_METRICS_PER_RUN = 75

        /**
         * Timeout in milliseconds between retries, by retry count.
         */
        private val TIMEOUT_MS_BETWEEN_RETRIES = { retryCount: Int ->
            when (retryCount) {
                // Example waits: count 0 gives 0 ms, 1 gives 5,000 ms, 2 gives 10,000 ms, 3 gives
                // 60,000 ms and 4 gives 120,000 ms. Count 5 or more, and any negative count, falls
                // to else and gives 600,000 ms.
                0 -> 0.seconds.inWholeMilliseconds
                1 -> 5.seconds.inWholeMilliseconds
                2 -> 10.seconds.inWholeMilliseconds
                3 -> 60.seconds.inWholeMilliseconds
                4 -> 2.minutes.inWholeMilliseconds
                else -> 10.minutes.inWholeMilliseconds
            }
        }
    }
}
