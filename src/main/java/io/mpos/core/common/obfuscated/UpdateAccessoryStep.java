/*
 * Runs an accessory update through the accessory module and turns its final state into one
 * AccessoryStepResult. Progress callbacks are mapped onto the processor's connecting-to-accessory
 * details for the stored transaction type. A failed update first shows a generic error prompt on
 * the accessory and reports FAILED once that prompt call returns. An aborted update also marks the
 * whole process aborted and dispatches its completed event. Abort requests are forwarded to the
 * running accessory process.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryUpdateListener;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactions.TransactionType;

/**
 * Updates an accessory and dispatches result.
 */
public class UpdateAccessoryStep extends AbstractProcessStep2 implements Abortable {

    private static final String TAG = "UpdateAccessoryStep";

    private final AccessoryModule accessoryModule;
    private StepCompletionListener<AccessoryStepResult> completionListener;
    /**
     * Guards against a second start while an update runs. It is set in start and cleared after
     * every completion callback.
     */
    private boolean updating;
    private Accessory accessory;
    private TransactionType transactionType;
    /**
     * Null until startUpdate returns, and the abort methods depend on it.
     */
    private AccessoryProcess accessoryProcess;
    private PaymentAccessoryDisplay paymentAccessoryHandler;

    public UpdateAccessoryStep(final AccessoryModule accessoryModule, final StepContext context, final PaymentAccessoryDisplay paymentAccessoryHandler) {
        super("UpdateAccessoryStep", context);
        this.accessoryModule = accessoryModule;
        this.paymentAccessoryHandler = paymentAccessoryHandler;
    }

    private void startUpdate() {
        accessoryProcess = accessoryModule.updateAccessory(accessory, new AccessoryUpdateListener() {

            @Override
            public void onCompleted(final AccessoryProcess accessoryProcess, final Accessory accessory, final AccessoryProcessDetails details) {
                UpdateAccessoryStep.this.handleCompleted(accessory, details);
            }

            @Override
            public void onStatusChanged(final AccessoryProcess accessoryProcess, final Accessory accessory, final AccessoryProcessDetails details) {
                UpdateAccessoryStep.this.handleStatusChanged(details);
            }
        });
    }

    private void handleCompleted(final Accessory accessory, final AccessoryProcessDetails details) {
        // States other than the three below report nothing, but updating is still reset after the
        // switch.
        switch (details.getState()) {
            case COMPLETED:
                Log.i(TAG, "Accessory update succeeded.");
                completionListener.completed(new AccessoryStepResult(StepStatus.SUCCESS, accessory, details));
                break;
            case FAILED:
                // The accessory must be a PaymentAccessory, or the cast throws. Both prompt
                // listener paths report FAILED with the update's accessory and details, so the
                // step fails the same way whether or not the prompt shows. updating is reset
                // before this prompt finishes.
                Log.i(TAG, "Accessory update failed.");
                // show a generic error on the accessory, then report the failure
                paymentAccessoryHandler.showPrompt((PaymentAccessory) accessory,
                    GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory1, localizationPrompt) -> failWithPrompt(accessory, details, accessory1, localizationPrompt),
                        (accessory12, error) -> failWithError(accessory, details, accessory12, error)
                    ),
                    LocalizationPrompt.GENERIC_ERROR);
                break;
            case ABORTED:
                Log.i(TAG, "Accessory update aborted.");
                // The step's listener is told first. Then the processor state becomes ABORTED and
                // its completed event is dispatched.
                completionListener.completed(new AccessoryStepResult(StepStatus.ABORTED, accessory, details));
                context.getProcessor().updateState(TransactionProcessDetailsState.ABORTED, TransactionProcessDetailsStateDetails.ABORTED);
                context.getProcessor().dispatchCompletedEvent();
                break;
            default:
        }
        updating = false;
    }

    /**
     * The prompt listener's own accessory and prompt arguments are not used. The result is built
     * from the update's accessory and details, exactly as in failWithError.
     */
    private void failWithPrompt(final Accessory accessory, final AccessoryProcessDetails details, final Accessory accessory1, final LocalizationPrompt localizationPrompt) {
        completionListener.completed(new AccessoryStepResult(StepStatus.FAILED, accessory, details));
    }

    private void failWithError(final Accessory accessory, final AccessoryProcessDetails details, final Accessory accessory1, final MposError error) {
        completionListener.completed(new AccessoryStepResult(StepStatus.FAILED, accessory, details));
    }

    private void handleStatusChanged(final AccessoryProcessDetails details) {
        // Only the checking and updating details are mapped, using the transaction type given at
        // start. Other progress is not forwarded.
        switch (details.getStateDetails()) {
            case CHECKING_FOR_UPDATE:
                context.getProcessor().updateStateDetailsForType(
                    TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE, transactionType
                );
                break;
            case UPDATING_ACCESSORY:
                context.getProcessor().updateStateDetailsForType(
                    TransactionProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_UPDATING, transactionType
                );
                break;
            default:
        }
    }

    /**
     * synchronized, so two concurrent starts cannot both pass the updating check. A rejected start
     * reports a bare FAILED result, with no accessory or details, to the new listener and leaves
     * the running update's listener in place.
     */
    public synchronized void start(final TransactionType transactionType, final Accessory accessory, final StepCompletionListener<AccessoryStepResult> completionListener) {
        super.start();
        if (updating) {
            Log.e(TAG, "Updating accessory is already in progress.");
            completionListener.completed(new AccessoryStepResult(StepStatus.FAILED));
            return;
        }
        this.completionListener = completionListener;
        this.transactionType = transactionType;
        this.accessory = accessory;
        this.updating = true;
        startUpdate();
    }

    @Override
    public boolean canBeAborted() {
        // False until an update has started, because only startUpdate sets accessoryProcess. After
        // that, the module's process decides, even after completion, since the field is never
        // cleared.
        if (accessoryProcess != null) {
            return accessoryProcess.canBeAborted();
        }
        return false;
    }

    @Override
    public boolean requestAbort() {
        // Returns the accessory process's answer, or false if no update has been started.
        if (accessoryProcess != null) {
            return accessoryProcess.requestAbort();
        }
        return false;
    }
}
