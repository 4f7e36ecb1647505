/*
 * Decides whether an accessory may be used offline by checking it against the offline
 * configuration's whitelist. startUpdating fails at once without offline configuration; otherwise
 * it starts the inherited system configuration fetch. runUpdateCheck reports one outcome. A failed
 * whitelist lookup shows a not-whitelisted prompt and then fails. A disabled update check succeeds
 * with the first entry. Otherwise each entry is checked in turn until one needs no update.
 */
package io.mpos.core.common.obfuscated

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryUpdateRequirementComponent
import io.mpos.accessories.AccessoryUpdateRequirementStatus
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.WhitelistAccessory
import io.mpos.shared.provider.configuration.OfflineConfiguration

import java.util.EnumSet

class OfflineAccessoryUpdateCheck @AssistedInject constructor(
    configuration: OfflineConfiguration,
    @Assisted accessory: AbstractPaymentAccessory,
    transactionStateFactory: TransactionStateFactory?,
    profiler: Profiler,
    paymentTextDisplayerHelper: PaymentAccessoryDisplay) : AccessoryUpdateCheckWorkflow(operator = null, storage = null, onlineConfiguration = null, offlineConfiguration = configuration, configurationLoader = null,
    accessory = accessory,
    transactionStateFactory = transactionStateFactory,
    profiler = profiler,
    paymentTextDisplayerHelper = paymentTextDisplayerHelper) {

    /**
     * The requirement starts as no update and no components, and the inherited checkUpdateStatus
     * then adjusts it for this entry. The entry counts as usable only if the status is still
     * NO_UPDATE_AVAILABLE afterwards.
     */
    private fun buildNoUpdateRequirement(whitelistAccessory: WhitelistAccessory) =
        DefaultAccessoryUpdateRequirement(
            AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE,
            EnumSet.noneOf(AccessoryUpdateRequirementComponent::class.java)
        ).apply {
            checkUpdateStatus(this, whitelistAccessory)
        }

    override fun startUpdating() {
        if (!offlineConfiguration.isConfigured) {
            notifyAccessoryUpdateFailure(DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING, "SDK is not configured for offline transactions"))
        } else {
            fetchSystemConfiguration()
        }
    }

    override fun runUpdateCheck() {

        // The lookup returns the matching whitelist entries together with an error, which is
        // non-null when the lookup failed.
        val (whitelistedAccessories, errorFailure) = offlineConfiguration.getWhitelistAccessoryForAccessory(accessory)

        errorFailure?.let {
            // The same whitelist error is reported whether or not the prompt is shown, so a
            // display failure never replaces it.
            paymentTextDisplayerHelper.showPrompt(accessory, object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> {
                override fun onOperationFailure(operator: Accessory, displayError: MposError) {
                    notifyAccessoryUpdateFailure(errorFailure)
                }

                override fun onOperationSuccess(operator: Accessory, data: LocalizationPrompt) {
                    notifyAccessoryUpdateFailure(errorFailure)
                }
            }, LocalizationPrompt.ACCESSORY_NOT_WHITELISTED)

            return
        }

        // This default requirement is reported unchanged when the update check is disabled.
        var updateRequirement: DefaultAccessoryUpdateRequirement = DefaultAccessoryUpdateRequirement(
            AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE,
            EnumSet.noneOf(AccessoryUpdateRequirementComponent::class.java)
        )

        if (!DefaultProvider.getProviderLocalConfiguration().isAccessoryUpdatedCheckEnabled) {
            // first() throws NoSuchElementException on an empty entry list, so a lookup without an
            // error must return at least one entry.
            notifyAccessoryUpdateSuccess(whitelistedAccessories.first(), updateRequirement)
            return
        }

        for (whitelistAccessory in whitelistedAccessories) {
            updateRequirement = buildNoUpdateRequirement(whitelistAccessory)

            // The inherited unknown-status flag and error are read after each entry's check. An
            // unknown status with an error stops the loop with that error.
            if (isUpdateStatusUnknown && error != null) {
                notifyAccessoryUpdateFailure(error as MposError)
                return
            } else if (updateRequirement.updateRequirementStatus == AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE) {
                notifyAccessoryUpdateSuccess(whitelistAccessory, updateRequirement)
                return
            }
        }

        // No whitelist entry is up to date: report the last entry with its requirement
        notifyAccessoryUpdateSuccess(whitelistedAccessories.last(), updateRequirement)
    }

    companion object
}
