/*
 * Drives an in-place update of a payment accessory as a chain of asynchronous callbacks.
 * startUpdate records a fresh UpdateStates and calls beginUpdate, which gets an update requirement
 * if none exists and then walks firmware, software, security and configuration in that order. A
 * step whose component the requirement does not name is skipped; a needed step shows a prompt,
 * does the work, removes the component from the requirement and moves on. After the current
 * configuration is read back, the collected state goes through pairAccessory, the whitelist cache
 * is refreshed and the workflow finishes. A step reported as delayed sets pending and stops, and
 * the next CONNECTED event from the bus reruns beginUpdate, where finished components are now
 * skipped.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import com.squareup.otto.Subscribe;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.AccessoryConnectionStateChangedEvent;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Implements Abortable2 but refuses every user abort; only an accessory disconnect outside a
 * pending step ends it early.
 */
public class AccessoryUpdateWorkflow extends AbstractAccessoryWorkflow implements Abortable2 {

    private final AbstractPaymentAccessory accessory;
    private final WhitelistCache whitelistCache;
    private final ProviderOptions providerOptions;
    private final AccessoryUpdateCheckWorkflow updateStarter;
    private final AccessoryOperations operations;
    /**
     * Gets at most one final callback: every notify path copies the field, sets it to null and
     * then calls the copy, so a later finish finds null and reports nothing.
     */
    public AccessoryUpdateListener updateListener;
    private long startTime;
    /**
     * Private and never assigned after its initializer, so startUpdate always runs the update
     * through Task.callInBackground.
     */
    private boolean runInBackground = true;
    /**
     * Set only by markNoUpdateAvailable and cleared by beginUpdate. continueAfterDisconnect checks
     * it so that a CONNECTED event after success does not restart the chain.
     */
    private boolean done;
    // set while a step waits for the accessory to reconnect; the update then resumes on reconnect
    private boolean pending;
    /**
     * Progress record created by startUpdate. Steps mark components done and fill in items and
     * versions, and prepareWhitelistState hands the whole object to pairAccessory. beginUpdate
     * does not reset it, so done flags survive a delayed step and the restart that follows.
     */
    private UpdateStates stepStates;
    /**
     * Shows a localized prompt on the accessory and reports back through a success/failure
     * listener; each step's real work starts from the success branch.
     */
    private PaymentAccessoryDisplay promptRunner;

    /**
     * Registers with the event bus right away, so connectionStateChanged can fire from
     * construction on. The finish methods and abortAsResultOfAccessoryDisconnect are the only
     * places that remove the registration.
     */
    @AssistedInject
    public AccessoryUpdateWorkflow(@Assisted AccessoryOperations operations, WhitelistCache whitelistCache,
                                   ProviderOptions providerOptions,
                                   @Assisted AbstractPaymentAccessory accessory,
                                   @Assisted AccessoryUpdateCheckWorkflow updateStarter,
                                   TransactionStateFactory transactionStateFactory, Profiler profiler, PaymentAccessoryDisplay promptRunner) {
        super(transactionStateFactory, profiler);
        this.accessory = accessory;
        this.operations = operations;
        this.whitelistCache = whitelistCache;
        this.providerOptions = providerOptions;
        this.updateStarter = updateStarter;
        this.promptRunner = promptRunner;
        BusProvider.getInstance().register(this);
    }

    /**
     * The adapter methods below are passed as method references to
     * GenericOperationSuccessFailureListenerFactory. Each error adapter ends the workflow through
     * finishWithError, and each prompt adapter starts the step that its prompt introduced.
     */
    private void onSecurityError(Accessory accessory, MposError error) {
        finishWithError(error);
    }

    private void onEncryptionPrompt(Accessory accessory, LocalizationPrompt previous) {
        injectEncryptionKeys();
    }


    private void onConfigurationLoadPrompt(Accessory accessory, LocalizationPrompt previous) {
        loadConfiguration();
    }

    private void onFirmwarePrompt(Accessory accessory, LocalizationPrompt previous) {
        requestSoftwareUpdate();
    }

    private void onFirmwareError(Accessory accessory, MposError error) {
        finishWithError(error);
    }

    private void onFetchError(Accessory accessory, MposError error) {
        finishWithError(error);
    }

    private void onFetchPrompt(Accessory accessory, LocalizationPrompt previous) {
        fetchRequirements();
    }

    private void onAccessoryError(Accessory accessory, MposError mposError) {
        finishWithError(mposError);
    }

    private void onAccessoryPrompt(Accessory accessory, LocalizationPrompt localizationPrompt) {
        prepareWhitelistState();
    }

    private void onPaymentAccessoryError(PaymentAccessory accessory, MposError error) {
        finishWithError(error);
    }

    /**
     * Gets the whitelist requirements found by fetchRequirements and uploads them as firmware.
     */
    private void onPaymentAccessoryList(PaymentAccessory accessory, List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements) {
        uploadFirmware(whitelistAccessoryRequirements);
    }

    /**
     * Reached when pairAccessory succeeds; the last stage refreshes the whitelist.
     */
    private void onVoidSuccess(Void aVoid, Void aVoid1) {
        clearWhitelistCache();
    }

    private void onVoidError(Void aVoid, MposError error) {
        finishWithError(error);
    }

    /**
     * Continuation of the background task. A cancelled or faulted run, such as an exception
     * escaping runUpdate, is reported through finishWithError with the task's error. A normal run
     * needs nothing more, because the chain goes on through callbacks.
     */
    private Object checkTaskResult(Task t) throws Exception {
        if (t.isCancelled() || t.isFaulted()) {
            finishWithError(new DefaultMposError(t.getError()));
        }
        return null;
    }

    private void onAccessoryUpdateError(Accessory accessory, MposError e) {
        finishWithError(e);
    }

    /**
     * Replaces the component's items with one ConfigurationItem per requirement, in list order. A
     * requirement with a null signature gets a null signature string. Two requirements yield a
     * two-element array, and an empty list yields an empty array that still overwrites the default
     * entry.
     */
    private void applyRequirements(ComponentState componentState, List<WhitelistAccessoryRequirement> requirements) {
        ConfigurationItem[] requires;
        requires = new ConfigurationItem[requirements.size()];
        int i = 0;
        for (WhitelistAccessoryRequirement requirement : requirements) {
            requires[i++] = new ConfigurationItem(requirement.getName(), requirement.getVersion(), requirement.getSha256(), requirement.getSignature() != null ? new String(requirement.getSignature()) : null);
        }
        componentState.setItems(requires);
    }

    /**
     * Builds the feature set from the three per-feature states, counting only READY. For example,
     * generic READY, PIN READY and SRED in any other state gives {GENERIC, PIN}. If nothing is
     * READY the result is an empty set, not null.
     */
    private void applyEncryptionState(EncryptionState encryptionState, EncryptionDetails details) {
        EnumSet<EncryptionState.EncryptionFeature> flags = EnumSet.noneOf(EncryptionState.EncryptionFeature.class);
        if (details.getGenericState() == EncryptionDetailsState.READY) {
            flags.add(EncryptionState.EncryptionFeature.GENERIC);
        }
        if (details.getPinState() == EncryptionDetailsState.READY) {
            flags.add(EncryptionState.EncryptionFeature.PIN);
        }
        if (details.getSredState() == EncryptionDetailsState.READY) {
            flags.add(EncryptionState.EncryptionFeature.SRED);
        }
        encryptionState.setFlags(flags);
    }

    /**
     * Sends the fetched keys to the security module. On success SECURITY is removed from the
     * requirement so that a restarted chain skips it. New encryption details replace the stored
     * ones only when supplied. The chain then goes on to configuration, unless the device reports
     * a delayed result, in which case the workflow waits for reconnection.
     */
    private void injectKeys(final AccessoryKeys keys) {
        String message = "injecting keys=" + keys;
        accessory.getSecurityModule().activateEncryption(keys, new EncryptionActivateListener() {
            @Override
            public void failure(Accessory accessory, MposError mposError) {
                finishWithError(mposError);
            }

            @Override
            public void success(Accessory accessory, EncryptionDetails encryptionDetails, boolean delayed) {
                AccessoryUpdateWorkflow.this.accessory.getUpdateRequirement().removeRequiredComponent(AccessoryUpdateRequirementComponent.SECURITY);
                if (encryptionDetails != null) {
                    AccessoryUpdateWorkflow.this.accessory.setEncryptionDetails(encryptionDetails);
                }
                if (AccessoryUpdateWorkflow.this.accessory.getWhitelistAccessory() != null) {
                    AccessoryUpdateWorkflow.this.accessory.getWhitelistAccessory().setEncryptionStatus(WhitelistAccessory.EncryptionStatus.OK);
                }
                stepStates.getEncryptionState().setDone(true);
                if (delayed) {
                    AccessoryUpdateWorkflow.this.pending = true;
                } else {
                    checkConfigurationUpdate();
                }
            }
        });
    }

    /**
     * Resumes the chain after a reconnect. Nothing happens once the update has completed, or if
     * the accessory is not CONNECTED at this moment. pending is not checked here, so any CONNECTED
     * event while the workflow is still registered reruns beginUpdate.
     */
    private void continueAfterDisconnect() {
        String message = "continueAfterDisconnect : done?" + done + " connection state accessory=" + accessory.getConnectionState() + "requirement=" + accessory.getUpdateRequirement();
        if (done) {
            return;
        }
        if (accessory.getConnectionState() != AccessoryConnectionState.CONNECTED) {
            return;
        }
        beginUpdate();
    }

    /**
     * Entry point of the chain, also used to resume. It marks the accessory UPDATING and resets
     * done and pending. With no update requirement yet, updateStarter runs a check first, and only
     * its check callbacks act: success goes on to firmware and failure ends the workflow. With a
     * requirement already present, firmware is checked directly.
     */
    private void beginUpdate() {
        accessory.propagateAccessoryState(AccessoryState.UPDATING);
        done = false;
        pending = false;
        if (accessory.getUpdateRequirement() == null) {
            updateStarter.startUpdateCheck(new AccessoryUpdateListener() {
                @Override
                public void onAccessoryUpdateSuccess(Accessory accessory) {

                }

                @Override
                public void onAccessoryUpdateFailure(Accessory accessory, MposError e) {

                }

                @Override
                public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement updateRequired) {
                    checkFirmwareUpdate();
                }

                @Override
                public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError e) {
                    finishWithError(e);
                }
            });
        } else {
            checkFirmwareUpdate();
        }
    }

    /**
     * First check in the order firmware, software, security, configuration. Each check method
     * either falls through to the next one or shows its prompt, whose success callback starts the
     * real work.
     */
    private void checkFirmwareUpdate() {
        if (!accessory.getUpdateRequirement().affects(AccessoryUpdateRequirementComponent.FIRMWARE)) {
            checkSoftwareUpdate();
            return;
        }
        promptRunner.showPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onFetchPrompt, this::onFetchError), LocalizationPrompt.UPDATING_DEVICE_FIRMWARE_UPDATE);
    }

    /**
     * Skipped when security is not required; otherwise key injection starts after the prompt.
     */
    private void checkSecurityUpdate() {
        if (!accessory.getUpdateRequirement().affects(AccessoryUpdateRequirementComponent.SECURITY)) {
            checkConfigurationUpdate();
            return;
        }
        promptRunner.showPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onEncryptionPrompt, this::onSecurityError), LocalizationPrompt.UPDATING_DEVICE_KEY_INJECTION);
    }

    /**
     * Last optional check. When configuration is not required, the chain goes straight to reading
     * the device configuration.
     */
    private void checkConfigurationUpdate() {
        if (!accessory.getUpdateRequirement().affects(AccessoryUpdateRequirementComponent.CONFIGURATION)) {
            fetchCurrentConfiguration();
            return;
        }
        promptRunner.showPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onConfigurationLoadPrompt, this::onAccessoryUpdateError), LocalizationPrompt.UPDATING_DEVICE_CONFIGURATION_UPDATE);
    }

    /**
     * Skipped when software is not required; otherwise the software upload starts after the
     * prompt.
     */
    private void checkSoftwareUpdate() {
        if (!accessory.getUpdateRequirement().affects(AccessoryUpdateRequirementComponent.SOFTWARE)) {
            checkSecurityUpdate();
            return;
        }
        promptRunner.showPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onFirmwarePrompt, this::onFirmwareError), LocalizationPrompt.UPDATING_DEVICE_SOFTWARE_UPDATE);
    }

    /**
     * Chooses how keys reach the device. KEY_GENERATION first initializes encryption on the
     * accessory and uses the returned data to fetch matching keys, while KEY_LOADING fetches keys
     * for the accessory directly; both end in injectKeys. NOT_SUPPORTED throws instead of
     * reporting through finishWithError.
     */
    private void injectEncryptionKeys() {
        switch (accessory.getEncryptionKeyInjectionStrategy()) {
            case KEY_GENERATION:
                initializeEncryption2();
                break;
            case KEY_LOADING:
                loadEncryptionKeys();
                break;
            case NOT_SUPPORTED:
                throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "This accessory does not support key injection");
        }
    }

    private void initializeEncryption2() {
        accessory.getSecurityModule().initializeEncryption(new EncryptionInitializeListener() {
            @Override
            public void failure(Accessory accessory, MposError mposError) {
                finishWithError(mposError);
            }

            @Override
            public void success(Accessory accessory, Map<String, Object> stringObjectMap) {
                startKeyLoading(stringObjectMap);
            }
        });
    }

    /**
     * Passes the data returned by the accessory's initializeEncryption unchanged to
     * fetchAccessoryKeysFor; the keys then go to injectKeys, as on the KEY_LOADING path.
     */
    private void startKeyLoading(Map<String, Object> stringObjectMap) {
        operations.fetchAccessoryKeysFor(stringObjectMap, accessory, new AccessoryKeysListener() {
            @Override
            public void onKeys(AccessoryKeys keys) {
                injectKeys(keys);
            }

            @Override
            public void onError(MposError mposError) {
                finishWithError(mposError);
            }
        });
    }

    private void loadEncryptionKeys() {
        operations.fetchAccessoryKeys(accessory, new AccessoryKeysListener() {
            @Override
            public void onKeys(AccessoryKeys keys) {
                injectKeys(keys);
            }

            @Override
            public void onError(MposError mposError) {
                finishWithError(mposError);
            }
        });
    }

    /**
     * Reads the accessory's current configuration, stores it on the accessory and as the
     * configuration items of stepStates, then shows the final updating prompt. It is reached both
     * when no configuration update is needed and right after a non-delayed configuration upload,
     * so the stored items reflect the device after the upload.
     */
    private void fetchCurrentConfiguration() {
        accessory.getSystemModule().getConfiguration(new SystemGetConfigurationListener() {
            @Override
            public void failure(Accessory accessory, MposError mposError) {
                finishWithError(mposError);
            }

            @Override
            public void success(Accessory accessory, Set<ConfigurationItem> configurationItems) {
                AccessoryUpdateWorkflow.this.accessory.setCurrentConfiguration(configurationItems);
                stepStates.getConfigurationState().setItems(configurationItems.toArray(new ConfigurationItem[configurationItems.size()]));
                showUpdatingProgress();
            }
        });
    }

    /**
     * Shows the general updating prompt. Success leads into prepareWhitelistState, and failure
     * ends the workflow.
     */
    private void showUpdatingProgress() {
        promptRunner.showPrompt(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory, prompt) -> this.onAccessoryPrompt(accessory, prompt), (accessory,
                                                                                                                                                                 error) -> this.onAccessoryError((Accessory) accessory, (MposError) error)), LocalizationPrompt.UPDATING_DEVICE);
    }

    /**
     * Configuration step: fetches the whitelist requirements and uploads them to the device.
     */
    private void loadConfiguration() {
        operations.fetchWhitelistRequirements(accessory, new WhitelistRequirementsListener() {
            @Override
            public void onRequirements(List<WhitelistAccessoryRequirement> requirements) {
                uploadConfiguration(requirements);
            }

            @Override
            public void onError(MposError mposError) {
                finishWithError(mposError);
            }
        });
    }

    /**
     * On success CONFIGURATION is removed from the requirement and the configuration state is
     * marked done. A non-delayed result rereads the configuration directly instead of going back
     * through checkConfigurationUpdate.
     */
    private void uploadConfiguration(List<WhitelistAccessoryRequirement> requirements) {
        accessory.getSystemModule().setConfiguration(requirements, new SystemSetConfigurationListener() {

            @Override
            public void failure(Accessory accessory, MposError mposError) {
                String message = "uploading config failed with error: " + mposError;
                finishWithError(mposError);
            }

            @Override
            public void success(Accessory accessory, List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements, boolean delayed) {
                AccessoryUpdateWorkflow.this.accessory.getUpdateRequirement().removeRequiredComponent(AccessoryUpdateRequirementComponent.CONFIGURATION);
                stepStates.getConfigurationState().setDone(true);
                if (delayed) {
                    AccessoryUpdateWorkflow.this.pending = true;
                } else {
                    fetchCurrentConfiguration();
                }
            }
        });
    }

    /**
     * Software step: fetches the accessory requirements from operations, then uploads them.
     */
    private void requestSoftwareUpdate() {
        operations.fetchAccessoryRequirements(accessory, new AccessoryRequirementsListener() {
            @Override
            public void onRequirements(List<WhitelistAccessoryRequirement> requirements) {
                uploadSoftware(requirements);
            }

            @Override
            public void onError(MposError mposError) {
                finishWithError(mposError);
            }
        });
    }

    /**
     * On success SOFTWARE is removed and the software state is marked done. Unless the result is
     * delayed, the chain goes on with the security check.
     */
    private void uploadSoftware(List<WhitelistAccessoryRequirement> requirements) {
        accessory.getSystemModule().setSoftware(requirements, new SystemSetSoftwareListener() {
            @Override
            public void failure(PaymentAccessory accessory, List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements, MposError mposError) {
                finishWithError(mposError);
            }

            @Override
            public void success(PaymentAccessory accessory, List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements, boolean delayed) {
                AccessoryUpdateWorkflow.this.accessory.getUpdateRequirement().removeRequiredComponent(AccessoryUpdateRequirementComponent.SOFTWARE);
                stepStates.getSoftwareState().setDone(true);
                if (delayed) {
                    AccessoryUpdateWorkflow.this.pending = true;
                } else {
                    checkSecurityUpdate();
                }
            }
        });
    }

    /**
     * Firmware step: asks operations to check the whitelist requirements. The list arrives in
     * onPaymentAccessoryList and goes on to uploadFirmware.
     */
    private void fetchRequirements() {
        operations.checkWhitelistRequirements(accessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onPaymentAccessoryList, this::onPaymentAccessoryError));
    }

    /**
     * On success FIRMWARE is removed and the firmware state is marked done and given a single
     * fixed item. Because its items are then non-null, prepareWhitelistState will not replace them
     * with the OS-version entry, although whitelist required firmware still overwrites them.
     */
    private void uploadFirmware(List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements) {
        accessory.getSystemModule().setFirmware(whitelistAccessoryRequirements, new SystemSetSoftwareListener() {
            @Override
            public void failure(PaymentAccessory accessory, List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements, MposError mposError) {
                finishWithError(mposError);
            }

            @Override
            public void success(PaymentAccessory accessory, List<WhitelistAccessoryRequirement> whitelistAccessoryRequirements, boolean delayed) {
                AccessoryUpdateWorkflow.this.accessory.getUpdateRequirement().removeRequiredComponent(AccessoryUpdateRequirementComponent.FIRMWARE);
                stepStates.getFirmwareState().setDone(true);
                stepStates.getFirmwareState().setItems(new ConfigurationItem[]{new ConfigurationItem("dummy", "vDummy", "#Hash", "##signature##")});
                if (delayed) {
                    AccessoryUpdateWorkflow.this.pending = true;
                } else {
                    checkSoftwareUpdate();
                }
            }
        });
    }

    /**
     * Collects the final component state before pairing, and fails with ACCESSORY_NOT_WHITELISTED
     * if the accessory has no whitelist entry. Components still without items get one entry built
     * from the device's own OS or software version. Whitelist versions are then set, and required
     * software or firmware lists, when present, replace those items. Encryption flags come from
     * the accessory's current encryption details, and the filled stepStates go to pairAccessory.
     */
    private void prepareWhitelistState() {
        WhitelistAccessory whitelistAccessory = accessory.getWhitelistAccessory();
        if (whitelistAccessory == null) {
            finishWithError(new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED));
            return;
        }
        if (stepStates.getFirmwareState().getItems() == null) {
            ConfigurationItem[] list = {new ConfigurationItem("firmware", accessory.getAccessoryDetails().getOsVersion(), null, null)};
            stepStates.getFirmwareState().setItems(list);
        }
        if (stepStates.getSoftwareState().getItems() == null) {
            ConfigurationItem[] list = {new ConfigurationItem("software", accessory.getAccessoryDetails().getSoftwareVersion(), null, null)};
            stepStates.getSoftwareState().setItems(list);
        }
        stepStates.getSoftwareState().setVersion(whitelistAccessory.getSoftwareVersion());
        if (whitelistAccessory.getRequiredSoftware() != null) {
            applyRequirements(stepStates.getSoftwareState(), whitelistAccessory.getRequiredSoftware());
        }
        stepStates.getFirmwareState().setVersion(whitelistAccessory.getFirmwareVersion());
        if (whitelistAccessory.getRequiredFirmware() != null) {
            applyRequirements(stepStates.getFirmwareState(), whitelistAccessory.getRequiredFirmware());
        }
        stepStates.getConfigurationState().setVersion(whitelistAccessory.getConfigurationVersion());
        applyEncryptionState(stepStates.getEncryptionState(), accessory.getEncryptionDetails());
        operations.pairAccessory(accessory, stepStates, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onVoidSuccess, this::onVoidError));
    }

    /**
     * Clears the cached whitelist for this merchant and fetches the whitelist accessories again.
     * The update is marked finished only after that fetch succeeds, and a failed fetch ends the
     * workflow with its error.
     */
    private void clearWhitelistCache() {
        whitelistCache.clear(providerOptions.getMerchantIdentifier());
        operations.fetchWhitelistAccessories(new GenericOperationSuccessFailureListener() {
            @Override
            public void onOperationSuccess(Object o, Object o2) {
                onSuccess();
            }

            @Override
            public void onOperationFailure(Object o, MposError error) {
                onFailure(error);
            }

            // Plain helpers of this listener, reached only from the two callbacks above.
            public void onSuccess() {
                markNoUpdateAvailable();
            }

            public void onFailure(MposError mposError) {
                finishWithError(mposError);
            }
        });
    }

    /**
     * Final success step. Setting done blocks later reconnect restarts, and the requirement status
     * becomes NO_UPDATE_AVAILABLE before the listener is told.
     */
    private void markNoUpdateAvailable() {
        done = true;
        accessory.getUpdateRequirement().setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE);
        finishWithSuccess();
    }

    /**
     * Bus subscriber that acts only on CONNECTED events; these resume a pending step once the
     * accessory reconnects.
     */
    @Subscribe
    public void connectionStateChanged(AccessoryConnectionStateChangedEvent accessoryConnectionState) {
        String message = "AccessoryConnectionStateChangedEvent received: " + accessoryConnectionState.getConnectionState();
        final AccessoryConnectionState connectionState = accessoryConnectionState.getConnectionState();
        if (connectionState == AccessoryConnectionState.CONNECTED) {
            continueAfterDisconnect();
        }
    }

    /**
     * Callable body for startUpdate. It returns null because the outcome comes later through
     * callbacks, not through the task result.
     */
    private Void runUpdate() throws Exception {
        beginUpdate();
        return null;
    }

    /**
     * Ends the workflow after success: it clears pending, returns the accessory to IDLE, stops bus
     * delivery and shows the idle screen. The listener hears success whether or not the idle
     * screen call succeeds.
     */
    protected void finishWithSuccess() {
        System.currentTimeMillis();
        pending = false;
        accessory.propagateAccessoryState(AccessoryState.IDLE);
        BusProvider.getInstance().unregister(this);
        accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(Accessory accessory) {
                AccessoryUpdateListener updateListener = AccessoryUpdateWorkflow.this.updateListener;
                if (updateListener != null) {
                    AccessoryUpdateWorkflow.this.updateListener = null;
                    updateListener.onAccessoryUpdateSuccess(AccessoryUpdateWorkflow.this.accessory);
                }
            }

            @Override
            public void failure(Accessory accessory, MposError mposError) {
                AccessoryUpdateListener updateListener = AccessoryUpdateWorkflow.this.updateListener;
                if (updateListener != null) {
                    AccessoryUpdateWorkflow.this.updateListener = null;
                    updateListener.onAccessoryUpdateSuccess(AccessoryUpdateWorkflow.this.accessory);
                }
            }
        });
    }

    /**
     * Clearing the field before the call stops a second failure path from notifying again.
     */
    private void notifyUpdateFailure(MposError mposError) {
        AccessoryUpdateListener updateListener = this.updateListener;
        if (updateListener != null) {
            this.updateListener = null;
            updateListener.onAccessoryUpdateFailure(accessory, mposError);
        }
    }

    /**
     * Ends the workflow with an error, in the same order as finishWithSuccess. If the idle screen
     * succeeds, the original error is reported; if it fails, the idle-screen error is reported in
     * its place.
     */
    protected void finishWithError(MposError error) {
        System.currentTimeMillis();
        pending = false;
        accessory.propagateAccessoryState(AccessoryState.IDLE);
        BusProvider.getInstance().unregister(this);
        accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(Accessory accessory) {
                notifyUpdateFailure(error);
            }

            @Override
            public void failure(Accessory accessory, MposError mposError) {
                notifyUpdateFailure(mposError);
            }
        });
    }

    /**
     * Starts a run. It stores the listener, clears pending and builds a fresh UpdateStates with
     * all four component states marked not done, for later steps to fill in. runUpdate then runs
     * on a background thread, and a faulted or cancelled task is passed to checkTaskResult.
     */
    public void startUpdate(final AccessoryUpdateListener updateListener) {
        startTime = System.currentTimeMillis();
        this.updateListener = updateListener;
        pending = false;
        UpdateStates states = new UpdateStates();
        states.setSoftwareState(new ComponentState());
        states.getSoftwareState().setDone(false);
        states.setFirmwareState(new ComponentState());
        states.getFirmwareState().setDone(false);
        states.setConfigurationState(new ComponentState());
        states.getConfigurationState().setDone(false);
        states.setEncryptionState(new EncryptionState());
        states.getEncryptionState().setDone(false);
        stepStates = states;
        final Callable<Void> callRef = () -> runUpdate();
        if (!runInBackground) {
            Task.call(callRef);
        } else {
            Task.callInBackground(callRef).continueWith(task -> checkTaskResult(task));
        }
    }

    /**
     * Called when the accessory disconnects. While pending, a delayed step is waiting for
     * reconnection, so nothing is done and the workflow stays registered. Otherwise it returns the
     * accessory to IDLE, unregisters and reports an ACCESSORY_ERROR failure without showing the
     * idle screen.
     */
    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        if (!pending) {
            accessory.propagateAccessoryState(AccessoryState.IDLE);
            BusProvider.getInstance().unregister(this);
            notifyUpdateFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected during update"));
        }
    }

    /**
     * Refuses every abort request and reports INTERNAL_INCONSISTENCY to a non-null listener;
     * canBeAborted gives the same answer.
     */
    @Override
    public void abort(AbortListener listener) {
        if (listener != null) {
            listener.failure(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "workflow can't be aborted"));
        }
    }

    @Override
    public boolean canBeAborted() {
        return false;
    }
}
