/*
 * Lists the SDK's feature toggles, each holding the scope given to its constructor, and serves
 * them through the FeatureToggle interface.
 */
package io.mpos.featuretoggles

/**
 * Feature toggle list in SDK
 */
enum class SdkFeatureToggle(
    private val scope: FeatureScope
) : FeatureToggle {

    MOBILE_SDK_JWT_AUTHENTICATION_TOGGLE(FeatureScope.PRODUCTION),

    MOBILE_SDK_METRICS_DETAILED_MESSAGE(FeatureScope.PRODUCTION),

    MOBILE_SDK_PAYMENT_FEATURE(FeatureScope.DEVELOPMENT),

    /**
     * ViPA UI rewrite
     */
    MOBILE_SDK_VIPA_NEW_UI(FeatureScope.PRODUCTION),

    MOBILE_SDK_METRICS_SENDER_JVM(FeatureScope.PRODUCTION),

    MOBILE_SDK_DECLINED_VOID_RECOVERY_JVM(FeatureScope.PRODUCTION),

    MOBILE_SDK_AUTO_REVERSAL_JVM(FeatureScope.PRODUCTION),

    MOBILE_SDK_VIPA_P400_TIPPING(FeatureScope.PRODUCTION),

    MOBILE_SDK_TAP2PHONE_TERMINAL(FeatureScope.DEVELOPMENT),

    MOBILE_SDK_SQLITE_OFFLINE_STORAGE(FeatureScope.DEVELOPMENT)

    ;

    /**
     * The enum constant's name is the feature name, so renaming a constant changes the name used
     * for lookup.
     */
    override fun featureName() = name

    override fun scope() = scope

    /**
     * Gives text such as "MOBILE_SDK_VIPA_NEW_UI (PRODUCTION)" by way of describeFeature.
     */
    override fun toString(): String = describeFeature()
}
