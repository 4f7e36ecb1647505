/*
 * Declares the package-level constant NEXT_SYNC_THRESHOLD under the JVM class name
 * FeatureToggleFeatureKt.
 */
@file:JvmName("FeatureToggleFeatureKt")

package io.mpos.featuretoggles.business

internal const val NEXT_SYNC_THRESHOLD = 3600000L
