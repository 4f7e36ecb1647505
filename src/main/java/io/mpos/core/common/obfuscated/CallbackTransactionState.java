/*
 * Base for workflow steps that end in a single outcome reported to a WorkflowEventListener.
 * Subclasses call one of the four notify methods, and each of them drops the event while the
 * inherited phase is ABORT or when no listener was given. The outcomes map onto the listener like
 * this: failure goes to onFailure, status details to onAbort, credit to onSuccess and debit to
 * onCancel.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public abstract class CallbackTransactionState extends BaseWorkflow {

    /**
     * Shared with subclasses, which read the accessory and transaction type from it.
     */
    protected DefaultTransaction transaction;

    /**
     * May be null; every notify method checks for null before calling it.
     */
    private WorkflowEventListener resultListener;

    public CallbackTransactionState(DefaultTransaction transaction, WorkflowEventListener resultListener) {
        this.transaction = transaction;
        this.resultListener = resultListener;
    }

    // --- NOTIFICATION AND CALLBACK HANDLING --- //

    protected void notifyFailure(MposError error) {
        // discard if aborting
        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        if (resultListener != null) {
            resultListener.onFailure(error);
        }
    }

    protected void notifyStatusDetails(TransactionStatusDetailsCodes statusDetails) {
        // discard if aborting
        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        if (resultListener != null) {
            // The status code is passed on unchanged, and the listener receives it as an abort,
            // not as a failure.
            resultListener.onAbort(statusDetails);
        }
    }

    protected void notifyCredit() {
        // discard if aborting
        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        // continue with the callback
        if (resultListener != null) {
            resultListener.onSuccess();
        }
    }

    protected void notifyDebit() {
        // discard if aborting
        if (phase == ProcessingPhase.ABORT) {
            return;
        }

        // continue with the callback
        if (resultListener != null) {
            resultListener.onCancel();
        }
    }
}
