/*
 * Checks whether a connected payment accessory needs firmware, software, configuration or security
 * updates, and reports the result to an AccessoryUpdateListener. startUpdateCheck marks the
 * accessory UPDATING and starts a chain of asynchronous callbacks: the operator fetches the
 * whitelist, then the accessory's system module returns its current configuration. After that,
 * runUpdateCheck builds a DefaultAccessoryUpdateRequirement from the server's update and
 * encryption status. When offline transaction processing is enabled, the offline configuration is
 * first loaded from storage or from the loader. The check completes through
 * notifyAccessoryUpdateSuccess or notifyAccessoryUpdateFailure, which return the accessory to IDLE
 * and clear the listener so that it is told only once.
 */
package io.mpos.core.common.obfuscated

import bolts.Task
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryState
import io.mpos.accessories.AccessoryUpdateRequirementComponent
import io.mpos.accessories.AccessoryUpdateRequirementStatus
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logInfo
import io.mpos.provider.listener.AccessoryUpdateListener
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement
import io.mpos.shared.accessories.EncryptionDetails
import io.mpos.shared.accessories.EncryptionDetailsState
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.WhitelistAccessory
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.provider.configuration.OfflineConfiguration
import io.mpos.shared.provider.configuration.OnlineConfiguration
import io.mpos.shared.storage.LegacyOfflineStorageManager
import io.mpos.shared.workflows.accessory.ConfigurationItem

import java.util.EnumSet
import java.util.concurrent.Callable

/**
 * Built through AccessoryUpdateCheckWorkflowFactory, with the operator and accessory supplied by
 * the caller and the other dependencies injected. The accessory must also be a PaymentAccessory
 * and an Accessory, since the workflow casts it to both.
 */
open class AccessoryUpdateCheckWorkflow @AssistedInject constructor(
    @Assisted private val operator: AccessoryOperations?,
    private val storage: LegacyOfflineStorageManager?,
    val onlineConfiguration: OnlineConfiguration?,
    val offlineConfiguration: OfflineConfiguration,
    private val configurationLoader: OfflineConfigurationLoader?,
    @Assisted val accessory: AbstractPaymentAccessory,
    transactionStateFactory: TransactionStateFactory?,
    profiler: Profiler,
    val paymentTextDisplayerHelper: PaymentAccessoryDisplay,
) : AbstractAccessoryWorkflow(transactionStateFactory, profiler),
    Abortable2 {

    /**
     * Listener of the current check; set by startUpdateCheck and cleared after the first success
     * or failure notification, so later notifications only reset the accessory state.
     */
    private var updateListener: AccessoryUpdateListener? = null

    /**
     * Set when the server's update status is neither OK nor INVALID; finishCheck then turns a
     * stored error into a failure instead of a success.
     */
    protected var isUpdateStatusUnknown = false

    /**
     * Failure from reading the accessory's system configuration; in this class it only fails the
     * check when the update status is unknown, and otherwise has no effect on the outcome.
     */
    protected var error: MposError? = null

    /**
     * Selects whether startUpdating runs on a background task or on the calling thread.
     */
    private var useBackgroundTask = true

    override fun canBeAborted(): Boolean {
        return false
    }

    /**
     * Because the check cannot be aborted, the abort listener receives an INTERNAL_INCONSISTENCY
     * error and the check carries on untouched.
     */
    override fun abort(p: AbortListener?) {
       p?.failure(DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "workflow can't be aborted"))
    }

    /**
     * A disconnect ends the check as a failure with ACCESSORY_ERROR; if the listener was already
     * notified, only the IDLE state is propagated again.
     */
    override fun abortAsResultOfAccessoryDisconnect() {
        notifyAccessoryUpdateFailure(DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected during update check"))
    }

    fun startUpdateCheck(listener: AccessoryUpdateListener?) {
        this.updateListener = listener

        // The task covers the synchronous part of startUpdating; an exception thrown there is
        // rethrown so that the task faults.
        val start = Callable<Any> {
            try {
                startUpdating()
            } catch (e: Throwable) {
                "Unexpected exception during start: $e"
                throw e
            }
        }

        (if (useBackgroundTask)
            Task.callInBackground(start)
        else
            Task.call(start))
            .continueWith { task ->
                if (task.isCancelled || task.isFaulted) {
                    // A faulted or cancelled task becomes a failure notification wrapping the
                    // task's error; a task that completed normally needs nothing here, because the
                    // callback chain reports its own outcome.
                    DefaultMposError(task.error).let { notifyAccessoryUpdateFailure(it) }
                }
            }
    }

    protected open fun startUpdating() {
        // UPDATING is set before any request is made, and both notify methods return the state to
        // IDLE.
        accessory.propagateAccessoryState(AccessoryState.UPDATING)
        subscribeOperatorListener()
    }

    /**
     * Runs after the system configuration read, whether it succeeded or failed; requireNotNull
     * throws if onlineConfiguration is null.
     */
    protected open fun runUpdateCheck() {
        val configuration = requireNotNull(onlineConfiguration)
        // The first element holds the matching whitelist entries, and the second holds an error
        // when the accessory is not whitelisted.
        val pair = configuration.getWhitelistAccessoryForAccessory(accessory as PaymentAccessory)


        // A non-whitelisted accessory is shown the not-whitelisted prompt first; whether showing
        // it succeeds or fails, the check ends with the whitelist error.
        pair.second?.let {
            paymentTextDisplayerHelper.showPrompt(accessory as PaymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                { accessory, prompt -> notifyAccessoryUpdateFailure(pair.second) },
                { _, error -> notifyAccessoryUpdateFailure(pair.second) }

            ), LocalizationPrompt.ACCESSORY_NOT_WHITELISTED)
            return
        }

        // Only the first whitelist entry is used for the rest of the check.
        val whitelistAccessory = pair.first.iterator().next()

        profiler.setAccessoryIdentifier(whitelistAccessory.identifier)

        // Starts as NO_UPDATE_AVAILABLE with no components; the later steps only add components
        // and raise the status to UPDATE_AVAILABLE_AND_REQUIRED.
        val updateRequirement = DefaultAccessoryUpdateRequirement(
            AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE,
            EnumSet.noneOf(AccessoryUpdateRequirementComponent::class.java))

        val isAccessoryUpdatedCheckEnabled =
                DefaultProvider.getProviderLocalConfiguration().isAccessoryUpdatedCheckEnabled

        // With the local check disabled, the accessory is reported as needing no update, and the
        // status, encryption and offline steps are all skipped.
        if (!isAccessoryUpdatedCheckEnabled) {
            notifyAccessoryUpdateSuccess(whitelistAccessory, updateRequirement)
            return
        }

        // The requirement object is filled in place, then carried through the offline steps to
        // finishCheck.
        checkUpdateStatus(updateRequirement, whitelistAccessory)

        if (configuration.processingOptionsContainer.isFeatureEnabled(ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING)) {
            logInfo(TAG, "offline transactions are enabled. evaluating offline configuration")
            evaluateOfflineRequirements(updateRequirement, whitelistAccessory)
        } else {
            logInfo(TAG, "offline transactions are not enabled. completing update check")
            finishCheck(updateRequirement, whitelistAccessory)
        }
    }

    protected fun checkUpdateStatus(updateRequirement: DefaultAccessoryUpdateRequirement,
                                    whitelistAccessory: WhitelistAccessory
    ) {
        // For example, an INVALID status with FIRMWARE among the accessory's componentsToUpdate
        // yields UPDATE_AVAILABLE_AND_REQUIRED with FIRMWARE in the requirement.
        when (whitelistAccessory.updateStatus) {
            WhitelistAccessory.UpdateStatus.OK -> updateRequirement.accessoryUpdateRequirementStatus =
                AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE
                WhitelistAccessory.UpdateStatus.INVALID -> {
                    "response from server indicated that we have to update - device says to update the following components: " +
                            accessory.componentsToUpdate

                    updateRequirement.accessoryUpdateRequirementStatus = AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED
                    for (component in accessory.componentsToUpdate) {
                        updateRequirement.addRequiredComponent(component)
                    }
                }

            else -> {
                // An unknown status falls back to comparing the accessory against the whitelist
                // entry locally.
                this.isUpdateStatusUnknown = true

                // If the system configuration could not be read, both the local comparison and the
                // encryption check are skipped, and finishCheck will report that error.
                if (this.error != null) {
                    return
                }

                addFirmwareRequirements(updateRequirement, whitelistAccessory)
            }
        }

        // Encryption is checked after the update status in every case except unknown status with a
        // stored error, and it can still raise the requirement after an OK status.
        checkEncryptionStatus(updateRequirement, whitelistAccessory)
    }

    private fun addEncryptionRequirements(
        updateRequirement: DefaultAccessoryUpdateRequirement,
        whitelistAccessory: WhitelistAccessory, details: EncryptionDetails) {
        val required = whitelistAccessory.requiredEncryption
        "Required encryption from server=$required"
        // Each encryption type adds SECURITY only when the server requires it and the device
        // reports it as neither READY nor NOT_AVAILABLE; for example, a required PIN whose device
        // state is READY adds nothing.
        if (details.sredState != EncryptionDetailsState.NOT_AVAILABLE &&
            details.sredState != EncryptionDetailsState.READY &&
            required.contains(WhitelistAccessory.RequiredEncryption.SRED)) {
            updateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
            updateRequirement.accessoryUpdateRequirementStatus = AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED
        }

        if (details.pinState != EncryptionDetailsState.NOT_AVAILABLE &&
            details.pinState != EncryptionDetailsState.READY &&
            required.contains(WhitelistAccessory.RequiredEncryption.PIN)) {
            updateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
            updateRequirement.accessoryUpdateRequirementStatus = AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED
        }

        if (details.genericState != EncryptionDetailsState.NOT_AVAILABLE &&
            details.genericState != EncryptionDetailsState.READY &&
            required.contains(WhitelistAccessory.RequiredEncryption.GENERIC)) {
            updateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
            updateRequirement.accessoryUpdateRequirementStatus = AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED
        }
    }

    private fun checkEncryptionStatus(
        updateRequirement: DefaultAccessoryUpdateRequirement,
        whitelistAccessory: WhitelistAccessory
    ) {
        val details = accessory.encryptionDetails
        // keyUpdates NOT_AVAILABLE skips the whole encryption check, leaving the requirement as
        // the update status set it.
        if (details.keyUpdates == EncryptionDetailsState.NOT_AVAILABLE) {
            // Not available. Assume OK.
            return
        }
        val txt = "encryption details generic=" + details.genericState + " sred=" +
                details.sredState + " pin=" + details.pinState

        // OK from the server still checks each encryption type on the device, INVALID requires a
        // SECURITY update outright, and any other status adds nothing.
        when (whitelistAccessory.encryptionStatus) {
            WhitelistAccessory.EncryptionStatus.OK -> addEncryptionRequirements(updateRequirement,
                whitelistAccessory, details)

            WhitelistAccessory.EncryptionStatus.INVALID -> {
                updateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY)
                updateRequirement.accessoryUpdateRequirementStatus = AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED
            }
            else -> return
        }
    }

    private fun addFirmwareRequirements(
        updateRequirement: DefaultAccessoryUpdateRequirement,
        whitelistAccessory: WhitelistAccessory
    ) {
        // Requirements cascade: a firmware update also requires software and configuration, and a
        // software update also requires configuration. For example, if only softwareUpdateRequired
        // is true, the result is SOFTWARE and CONFIGURATION.
        if (accessory.firmwareUpdateRequired(whitelistAccessory)) {
            updateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.FIRMWARE)
            updateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SOFTWARE)
            updateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION)
            updateRequirement.accessoryUpdateRequirementStatus = AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED
        }

        if (accessory.softwareUpdateRequired(whitelistAccessory)) {
            updateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.SOFTWARE)
            updateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION)
            updateRequirement.accessoryUpdateRequirementStatus = AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED
        }

        if (accessory.configurationUpdateRequired(whitelistAccessory)) {
            updateRequirement.addRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION)
            updateRequirement.accessoryUpdateRequirementStatus = AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED
        }
    }

    /**
     * The loader only runs when an update is required or when no offline configuration exists yet;
     * a configured accessory needing no update finishes at once.
     */
    private fun evaluateOfflineRequirements(requirement: DefaultAccessoryUpdateRequirement, whitelistAccessory: WhitelistAccessory) {
        if (!offlineConfiguration.isConfigured) {
            loadOfflineConfiguration(requirement, whitelistAccessory)
        } else {
            if (requirement.updateRequirementStatus == AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE) {
                finishCheck(requirement, whitelistAccessory)
            } else {
                loadConfigurationFromLoader(requirement, whitelistAccessory)
            }
        }
    }

    /**
     * Storage is tried first and the loader is used if reading it fails; with no usable storage,
     * the check finishes without offline configuration.
     */
    private fun loadOfflineConfiguration(updateRequirement: DefaultAccessoryUpdateRequirement, whitelistAccessory: WhitelistAccessory) {
        if (storage == null || !storage.isStorageAvailable) {
            logInfo(TAG, "Storage unavailable. Not downloading/updating offline config")
            finishCheck(updateRequirement, whitelistAccessory)
        } else {
            storage.configurationStorage.getConfiguration(object : ResultCallback2<Configuration> {
                override fun onFailure(error: MposError) {
                    loadConfigurationFromLoader(updateRequirement, whitelistAccessory)
                }

                override fun onSuccess(result: Configuration) {
                    // The stored configuration becomes the offline configuration before deciding
                    // whether the loader must also run.
                    offlineConfiguration.setWith(result)
                    if (updateRequirement.updateRequirementStatus == AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE)
                        finishCheck(updateRequirement, whitelistAccessory)
                    else {
                        loadConfigurationFromLoader(updateRequirement, whitelistAccessory)
                    }
                }
            })

        }
    }

    private fun loadConfigurationFromLoader(updateRequirement: DefaultAccessoryUpdateRequirement, whitelistAccessory: WhitelistAccessory) {
        // configurationLoader must be non-null here, because !! throws otherwise. The check
        // finishes whether the load succeeds or fails, so a loader failure never fails the update
        // check.
        this.configurationLoader!!.load(object : ResultCallback2<Configuration> {
            override fun onSuccess(result: Configuration) {
                finishCheck(updateRequirement, whitelistAccessory)
            }

            override fun onFailure(error: MposError) {
                finishCheck(updateRequirement, whitelistAccessory)
            }
        })
    }

    private fun finishCheck(updateRequirement: DefaultAccessoryUpdateRequirement, whitelistAccessory: WhitelistAccessory) {
        // Only the combination of an unknown update status and a failed configuration read fails
        // the check; every other outcome is a success carrying the computed requirement.
        if (isUpdateStatusUnknown && error != null) {
            notifyAccessoryUpdateFailure(error!!)
            return
        }

        "update requirements=$updateRequirement"

        notifyAccessoryUpdateSuccess(whitelistAccessory, updateRequirement)
    }

    protected fun notifyAccessoryUpdateSuccess(whitelistAccessory: WhitelistAccessory,
                                                      updateRequirement: DefaultAccessoryUpdateRequirement?) {
        // The whitelist entry and requirement are stored on the accessory before the state turns
        // IDLE and the listener is called, so the listener sees the new values.
        profiler.setAccessoryIdentifier(whitelistAccessory.identifier)
        accessory.setWhitelistAccessory(whitelistAccessory)
        accessory.updateRequirement = updateRequirement
        accessory.propagateAccessoryState(AccessoryState.IDLE)
        updateListener?.onAccessoryCheckUpdateSuccess(accessory as Accessory, updateRequirement)
        // Clearing the listener means a second notification, such as a disconnect after
        // completion, no longer reaches it.
        updateListener = null
    }

    protected fun notifyAccessoryUpdateFailure(error: MposError?) {
        accessory.propagateAccessoryState(AccessoryState.IDLE)
        updateListener?.onAccessoryCheckUpdateFailure(accessory as Accessory, error)
        updateListener = null
    }

    private fun subscribeOperatorListener() {
        // A null operator starts no fetch. A fetched whitelist is stored in onlineConfiguration,
        // which runUpdateCheck reads; a fetch failure ends the check immediately.
        operator?.fetchWhitelistAccessories(object : GenericOperationSuccessFailureListener<AccessoryOperations, Set<WhitelistAccessory>> {
            override fun onOperationSuccess(operator: AccessoryOperations, whitelist: Set<WhitelistAccessory>) {
                onlineConfiguration?.setWhitelistAccessories(whitelist)
                fetchSystemConfiguration();
            }

            override fun onOperationFailure(operator: AccessoryOperations, error: MposError) {
                notifyAccessoryUpdateFailure(error)
            }
        })
    }

    protected fun fetchSystemConfiguration() {
        // Both outcomes continue to runUpdateCheck; a failure is only remembered in error, so it
        // matters later only when the update status is unknown.
        accessory.systemModule.getConfiguration(object : SystemGetConfigurationListener {
            override fun success(accessory: Accessory, configuration: Set<ConfigurationItem>) {
                // The qualified this is needed because the callback parameter shadows the
                // workflow's accessory property.
                this@AccessoryUpdateCheckWorkflow.accessory.setCurrentConfiguration(configuration)
                runUpdateCheck()
            }

            override fun failure(accessory: Accessory, error: MposError) {
                this@AccessoryUpdateCheckWorkflow.error = error
                runUpdateCheck()
            }
        });
    }

    companion object {
        private const val TAG = "AccessoryUpdateCheckWorkflow"
    }
}
