package io.mpos.featuretoggles

/**
 * Feature toggle interface.
 */
interface FeatureToggle {

    /**
     * Feature name as should be defined in properties.
     * Once it's introduced and after link to external system is established it shouldn't be changed.
     */
    fun featureName(): String

    /**
     * Feature scope.
     */
    fun scope(): FeatureScope
}
