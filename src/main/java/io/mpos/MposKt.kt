/*
 * Decides whether the new payment feature is enabled for a merchant and provider mode.
 */
package io.mpos

import io.mpos.featuretoggles.SdkFeatureToggle
import io.mpos.provider.ProviderMode
import io.mpos.shared.provider.di.component.SdkComponent
import kotlinx.coroutines.runBlocking

internal fun SdkComponent.isNewPaymentFeature(merchantId: String, providerMode: ProviderMode): Boolean {
  // runBlocking lets createTransactionProvider, which does not suspend, wait here until the toggle
  // lookup finishes.
  return runBlocking {
    val featureToggleManager = featureToggleManagerProvider().provide(
        merchantId,
        providerMode
    )
    featureToggleManager.isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_PAYMENT_FEATURE)
  }
}
