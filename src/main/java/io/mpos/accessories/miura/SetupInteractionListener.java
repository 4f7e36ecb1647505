/*
 * Eighth setup step and PIN entry tracker: once interaction events are attached, it shows the idle
 * screen and passes the shared listener on to that step. Each later interaction event updates the
 * accessory's PIN flags, may move an NFC payment workflow to awaiting PIN, and posts a PIN display
 * update on the event bus.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;
import io.mpos.shared.accessories.displayupdate.DefaultPINDisplayUpdateSupport;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.events.providercomponent.AccessoryDisplayedTextUpdateBusEvent;
import io.mpos.shared.paymentdetails.DefaultPinInformation;
import io.mpos.shared.workflows.DefaultTransactionWorkflow;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflow;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.transactions.TransactionState;

final class SetupInteractionListener implements AccessoryInteractionUpdateEventListener {
    private MiuraPaymentAccessory accessory;
    private SuccessFailureListener listener;

    SetupInteractionListener(MiuraPaymentAccessory accessory, SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void failure(Accessory accessory, MposError mposError) {
        this.listener.onFailure(mposError);
    }

    @Override
    public void success(Accessory accessory) {
        this.accessory.displayModule.displayIdleScreen(new SetupIdleScreenListener(this.accessory, this.listener));
    }

    @Override
    public void update(Accessory accessory, AccessoryInteractionUpdateEvent accessoryInteractionUpdateEvent, int pinLength) {
        // Completion and error events return here, so they neither touch the workflow nor post a
        // display update.
        if (AccessoryInteractionUpdateEvent.PIN_ENTRY_COMPLETED.equals(accessoryInteractionUpdateEvent) ||
                AccessoryInteractionUpdateEvent.PIN_ENTRY_ERROR.equals(accessoryInteractionUpdateEvent)) {
            return;
        }

        // Only a charge or refund workflow nested in the default transaction workflow with NFC
        // selected is moved to IN_PAYMENT and AWAITING_PIN; this repeats for each event that gets
        // past the check above.
        WorkflowInteraction interaction = this.accessory.getWorkflowInteraction();
        if (interaction instanceof DefaultTransactionWorkflow) {

            WorkflowInteraction paymentMethod = ((DefaultTransactionWorkflow) interaction).getWorkflowInteraction();

            if (paymentMethod instanceof PaymentChargeRefundWorkflow) {
                PaymentChargeRefundWorkflow chargeWorkflow = (PaymentChargeRefundWorkflow) paymentMethod;

                if (chargeWorkflow.getSelectedInterface() != null &&
                        chargeWorkflow.getSelectedInterface() == AbstractCardProcessingModule.ActiveInterface.NFC) {

                    chargeWorkflow.updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT, TransactionState.AWAITING_PIN);
                }
            }
        }
        DisplayUpdateType updateType;
        PinInformationStatus pinStatus = null;
        switch (accessoryInteractionUpdateEvent) {
            case PIN_DIGITS_CHANGED:
            case UNKNOWN:
                updateType = DisplayUpdateType.PIN;
                // The first digit event of an entry reports STARTED and clears pinCompleted; later
                // ones report UPDATED until PIN_OK clears pinEntryStarted.
                if (!this.accessory.pinEntryStarted) {
                    this.accessory.pinCompleted = false;
                    pinStatus = PinInformationStatus.STARTED;
                    this.accessory.pinEntryStarted = true;
                } else {
                    pinStatus = PinInformationStatus.UPDATED;
                }
                break;
            case PIN_ENTRY_ERROR:
            case PIN_ENTRY_COMPLETED:
                updateType = DisplayUpdateType.PIN;
                this.accessory.pinEntryStarted = false;
                pinStatus = PinInformationStatus.UPDATED;
                break;
            case PIN_INCORRECT:
                updateType = DisplayUpdateType.PIN;
                pinStatus = PinInformationStatus.INCORRECT;
                break;
            case PIN_LAST_TRY:
                updateType = DisplayUpdateType.PIN;
                pinStatus = PinInformationStatus.LAST_TRY;
                break;
            // PIN_OK is the event that sets pinCompleted, which the accessory later uses to choose
            // the NFC verification result.
            case PIN_OK:
                updateType = DisplayUpdateType.PIN;
                pinStatus = PinInformationStatus.COMPLETED;
                this.accessory.pinEntryStarted = false;
                this.accessory.pinCompleted = true;
                break;
            // Any other event posts a PIN update with a null status.
            default:
                updateType = DisplayUpdateType.PIN;
                break;
        }
        // pinLength comes straight from the event, and the PIN type is always ANY.
        PinInformation pinInformation = new DefaultPinInformation(pinStatus, PinInformation.PinType.ANY, pinLength);
        BusProvider.getInstance().post(new AccessoryDisplayedTextUpdateBusEvent(null, updateType, new DefaultPINDisplayUpdateSupport(accessory, pinInformation)));
    }
}
