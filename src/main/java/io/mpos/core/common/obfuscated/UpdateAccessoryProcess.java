/*
 * Brings a connected accessory up to date: it checks whether an update is required, provisions the
 * accessory when the check reports it is not whitelisted, and installs an update when one is
 * available. start() fails at once with ACCESSORY_NOT_CONNECTED if the module reports no
 * connection; otherwise it checks for updates. A successful provisioning runs the check again. The
 * current state is held in details, rebuilt at each step, and status changes and the final outcome
 * reach the status listener through the event dispatcher. Aborting is cooperative: requestAbort()
 * only sets a flag, and the next step to begin ends the process as ABORTED.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.AccessoryProvisionListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.StartableAccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;
import io.mpos.transactions.TransactionMode;

public class UpdateAccessoryProcess implements StartableAccessoryProcess {
    private final DefaultProvider provider;
    private final EventDispatcher eventDispatcher;
    private final DefaultAccessoryModule accessoryModule;
    /**
     * Replaced with a new object at each step rather than mutated; its state drives isFinished()
     * and canBeAborted().
     */
    private AccessoryProcessDetails details;
    private Accessory accessory;
    private io.mpos.transactionprovider.AccessoryUpdateListener statusListener;
    /**
     * Set only by requestAbort(); read at the start of checkForUpdate(), provisionAccessory() and
     * updateAccessory().
     */
    private boolean aborted;
    private TransactionMode mode = TransactionMode.ONLINE;

    private AccessoryUpdateListener updateListener = new AccessoryUpdateListener() {

        public void onAccessoryCheckUpdateFailure(final Accessory accessory, MposError error) {
            Log.i("UpdateAccessoryProcess", "acc update check failure " + error);
            // Provisioning is tried only online. The update listener is removed first, and
            // checkForUpdate() adds it again once provisioning succeeds.
            if (error.getErrorType() == ErrorType.ACCESSORY_NOT_WHITELISTED && mode == TransactionMode.ONLINE) {
                provider.removeAccessoryUpdateListener(updateListener);
                provisionAccessory();
            } else {
                Log.i("UpdateAccessoryProcess", "accessory checkupdate failure=" + error);
                Log.e("UpdateAccessoryProcess", "the error:", error.getException());
                failWith(error);
            }
        }

        public void onAccessoryCheckUpdateSuccess(final Accessory accessory, AccessoryUpdateRequirement statusDetail) {
            Log.i("UpdateAccessoryProcess", "acc update check success");
            AccessoryUpdateRequirementStatus status = statusDetail.getUpdateRequirementStatus();

            // NO_UPDATE_AVAILABLE reuses the update-success path to finish as COMPLETED. Both
            // "available" statuses go to updateAccessory(), which fails in OFFLINE mode.
            switch (status) {
                case NO_UPDATE_AVAILABLE:
                    this.onAccessoryUpdateSuccess(accessory);
                    break;
                case UPDATE_AVAILABLE_AND_REQUIRED:
                case UPDATE_AVAILABLE_BUT_IN_GRACE_PERIOD:
                    updateAccessory();
                    break;
            }
        }

        public void onAccessoryUpdateFailure(Accessory accessory, MposError error) {
            Log.i("UpdateAccessoryProcess", "accessory update failure " + error);
            failWith(error);
        }

        public void onAccessoryUpdateSuccess(Accessory accessory) {
            Log.i("UpdateAccessoryProcess", "accessory update success");
            finishUpdate();
        }
    };

    private AccessoryProvisionListener provisionListener = new AccessoryProvisionListener() {
        @Override
        public void onAccessoryProvisionFailure(Accessory accessory, MposError error) {
            Log.i("UpdateAccessoryProcess", "accessory provision failed" + error);
            provider.removeAccessoryProvisionListener(provisionListener);

            MposError err = error;
            // A feature-not-enabled error from provisioning is reported as
            // ACCESSORY_NOT_WHITELISTED with the same developer info; other errors pass through
            // unchanged.
            if(error.getErrorType()== ErrorType.SDK_FEATURE_NOT_ENABLED){
                err = new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED,error.getDeveloperInfo());
            }

            failWith(err);
        }

        @Override
        public void onAccessoryProvisionSuccess(Accessory accessory) {
            Log.i("UpdateAccessoryProcess", "accessory provision successful");
            // The provision listener is removed on both outcomes, so a later provisioning can
            // register it again.
            provider.removeAccessoryProvisionListener(provisionListener);
            checkForUpdate();
        }
    };

    public UpdateAccessoryProcess(Provider provider, TransactionMode mode, EventDispatcher eventDispatcher, DefaultAccessoryModule accessoryModule, Accessory accessory, io.mpos.transactionprovider.AccessoryUpdateListener statusListener) {
        if (provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }

        this.provider = (DefaultProvider) provider;
        this.mode = mode;

        this.eventDispatcher = eventDispatcher;
        this.accessoryModule = accessoryModule;
        this.accessory = accessory;
        this.statusListener = statusListener;
        // The initial INITIALIZED details are stored but not dispatched to the listener.
        details = createDetails(AccessoryProcessDetailsStateDetails.INITIALIZED, null);
    }

    private AccessoryProcessDetails createDetails(AccessoryProcessDetailsStateDetails detailsState, MposError error) {
        // The overall state is derived from the detailed state, and the prompt is translated,
        // formatted and split into lines.
        AccessoryProcessDetailsState state = ProcessStateMapper.getAccessoryState(detailsState);
        String preformattedPrompt = DetailsTextHelper.translate(ProcessStateMapper.getAccessoryPrompt(detailsState));
        String defaultPrompt = DetailsTextHelper.format(preformattedPrompt);
        String[] prompts = DetailsTextHelper.split(defaultPrompt);
        return new DefaultAccessoryProcessDetails(state, detailsState, prompts, error);
    }

    private void failWith(MposError error) {
        details = createDetails(AccessoryProcessDetailsStateDetails.FAILED, error);
        publishCompletion(details);
    }

    private void publishCompletion(final AccessoryProcessDetails accessoryProcessDetailsState) {
        String message = "accessory update completed: " + accessoryProcessDetailsState;
        // Every terminal outcome removes the update listener, so a late provider callback cannot
        // finish the process a second time.
        provider.removeAccessoryUpdateListener(updateListener);
        eventDispatcher.fire(new Runnable() {
            public void run() {
                notifyCompletion(accessoryProcessDetailsState);
            }
        });
    }

    private void setStateDetails(AccessoryProcessDetailsStateDetails inner) {
        details = createDetails(inner, null);
        dispatchStatusChange(details);
    }

    private boolean isFinished() {
        if (details!=null) {
            // COMPLETED, ABORTED and FAILED are terminal states; null details count as not
            // finished.
            switch (details.getState()) {
                case COMPLETED:
                case ABORTED:
                case FAILED:
                    return true;
            }
        }
        return false;
    }

    private void checkForUpdate() {
        if (aborted) {
            abort();
            return;
        }

        Log.i("UpdateAccessoryProcess", "checking for accessory update");

        // The listener is added before the status change and the request, so the provider's answer
        // is caught.
        provider.addAccessoryUpdateListener(updateListener);

        setStateDetails(AccessoryProcessDetailsStateDetails.CHECKING_FOR_UPDATE);

        if (mode == TransactionMode.ONLINE) {
            provider.checkUpdateRequirementForAccessory(accessory);
        } else {
            provider.checkUpdateRequirementForAccessoryOffline(accessory);
        }
    }

    private void dispatchStatusChange(final AccessoryProcessDetails dets) {
        String message = "accessory update status changed: " + dets;
        // Status changes are dropped once notifyCompletion() has cleared the listener.
        if (statusListener != null) {
            eventDispatcher.fire(new Runnable() {
                public void run() {
                    notifyStatusListener(dets);
                }

            });
        }
    }

    private void updateAccessory() {
        if (aborted) {
            abort();
            return;
        }

        // An update needs the online provider, so OFFLINE mode fails with
        // ACCESSORY_REQUIRES_UPDATE instead.
        if (mode == TransactionMode.OFFLINE) {
            failWith(new DefaultMposError(ErrorType.ACCESSORY_REQUIRES_UPDATE, "The accessory requires an update. Accessory cannot be updated offline"));
            return;
        }

        Log.i("UpdateAccessoryProcess", "updating accessory ");
        setStateDetails(AccessoryProcessDetailsStateDetails.UPDATING_ACCESSORY);
        provider.updateAccessory(accessory);
    }

    private void notifyStatusListener(AccessoryProcessDetails dets) {
        statusListener.onStatusChanged(this, accessory, dets);
    }

    private void provisionAccessory() {
        if (aborted) {
            abort();
            return;
        }

        Log.i("UpdateAccessoryProcess", "provisioning accessory ");
        provider.addAccessoryProvisionListener(provisionListener);
        setStateDetails(AccessoryProcessDetailsStateDetails.PROVISIONING_ACCESSORY);
        provider.provisionAccessory(accessory);
    }

    private void notifyCompletion(AccessoryProcessDetails dets) {
        // The final details are reported as a status change before completion. Clearing the
        // listener afterwards stops any further status dispatch.
        statusListener.onStatusChanged(this, accessory, dets);
        statusListener.onCompleted(this, accessory, dets);
        statusListener = null;
    }

    private void abort() {
        details = createDetails(AccessoryProcessDetailsStateDetails.ABORTED, null);
        publishCompletion(details);
    }

    private void finishUpdate() {
        details = createDetails(AccessoryProcessDetailsStateDetails.COMPLETED, null);
        publishCompletion(details);
    }

    @Override
    public boolean canBeAborted() {
        boolean rtn;
        // Returns false once abort was requested, once finished, or while UPDATING_ACCESSORY. For
        // example, it returns true during CHECKING_FOR_UPDATE and false after updateAccessory()
        // has started the update.
        rtn = !aborted
              && !isFinished()
              && !(details != null &&
                   details.getStateDetails() == AccessoryProcessDetailsStateDetails.UPDATING_ACCESSORY);
        return rtn;
    }

    @Override
    public AccessoryProcessDetails getDetails() {
        return this.details;
    }

    /**
     * Returning true only sets the flag. If the running check then reports NO_UPDATE_AVAILABLE,
     * the process still completes normally, because finishUpdate() does not read the flag.
     */
    public boolean requestAbort() {
        if (!canBeAborted()) {
            Log.i("UpdateAccessoryProcess", "Cannot be aborted");
            return false;
        }

        Log.i("UpdateAccessoryProcess", "Abort requested");
        this.aborted = true;
        return true;
    }

    public void start() {
        Log.i("UpdateAccessoryProcess", "Requesting accessory update");
        if (!accessoryModule.isConnected(accessory)) {
            failWith(new DefaultMposError(ErrorType.ACCESSORY_NOT_CONNECTED, "no accessory connected to update"));
        } else {
            // The module's connected accessory replaces the one passed to the constructor for
            // every later provider call.
            this.accessory = accessoryModule.getConnectedAccessory();
            checkForUpdate();
        }
    }
}
