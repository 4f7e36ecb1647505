package io.mpos.featuretoggles

/**
 * Toggle scope.
 *
 * [PRODUCTION] - features that can be provided by external systems.
 *
 * [DEVELOPMENT] - features that shouldn't be modified externally
 */
enum class FeatureScope {

    /**
     * Only PRODUCTION toggles may take values from external systems.
     */
    PRODUCTION,

    DEVELOPMENT
}
