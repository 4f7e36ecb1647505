/*
 * Asks a payment accessory's system module for its information and reports the outcome once, to a
 * listener supplied by the caller. requestInformation stores that listener in a field that the
 * asynchronous success and failure callbacks and abortAsResultOfAccessoryDisconnect all share.
 * Whichever of the three runs first takes the listener, clears the field and then notifies it, so
 * the others find null and do nothing. Aborting on request is refused: canBeAborted returns false
 * and abort only reports an error.
 */
package io.mpos.core.common.obfuscated;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedInject;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;

public class AccessoryInfoWorkflow extends AbstractAccessoryWorkflow implements Abortable2 {

    private final PaymentAccessory accessory;
    /**
     * Pending listener, non-null only while a request is outstanding; cleared before every
     * notification so it fires at most once.
     */
    private GenericOperationSuccessFailureListener<AbstractAccessoryWorkflow, Accessory> listener;

    @AssistedInject
    public AccessoryInfoWorkflow(@Assisted PaymentAccessory paymentAccessory, TransactionStateFactory workflowContext, Profiler profiler) {
        super(workflowContext, profiler);
        this.accessory = paymentAccessory;
    }

    public void requestInformation(final GenericOperationSuccessFailureListener<AbstractAccessoryWorkflow, Accessory> listener) {
        // Set before getInformation is called, so a callback delivered synchronously still finds
        // the listener.
        this.listener = listener;
        accessory.getSystemModule().getInformation(new SystemGetInformationListener() {
            @Override
            public void success(Accessory accessory, AccessoryDetails details, AccessoryType requestedType) {
                if (AccessoryInfoWorkflow.this.listener != null) {
                    // The field is copied and cleared before notifying, so a second callback or a
                    // disconnect arriving later is ignored. The success path passes on only the
                    // accessory; details and requestedType are dropped.
                    GenericOperationSuccessFailureListener l = AccessoryInfoWorkflow.this.listener;
                    AccessoryInfoWorkflow.this.listener = null;
                    l.onOperationSuccess(AccessoryInfoWorkflow.this, accessory);
                }
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                if (AccessoryInfoWorkflow.this.listener != null) {
                    GenericOperationSuccessFailureListener l = AccessoryInfoWorkflow.this.listener;
                    AccessoryInfoWorkflow.this.listener = null;
                    l.onOperationFailure(AccessoryInfoWorkflow.this, error);
                }
            }
        });
    }

    /**
     * The pending request is not cancelled here; the given listener just gets an
     * INTERNAL_INCONSISTENCY error, and a null listener means nothing happens.
     */
    @Override
    public void abort(AbortListener listener) {
        if (listener != null) {
            listener.failure(new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "workflow can't be aborted"));
        }
    }

    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        // Fails the pending request with ACCESSORY_ERROR; a no-op if no request was started or it
        // already completed.
        if (listener != null) {
            final GenericOperationSuccessFailureListener<AbstractAccessoryWorkflow, Accessory> l = this.listener;
            this.listener = null;
            l.onOperationFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "accessory disconnected during update status check"));
        }
    }

    @Override
    public boolean canBeAborted() {
        return false;
    }

}
