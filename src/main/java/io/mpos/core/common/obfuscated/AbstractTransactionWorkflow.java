/*
 * Base for transaction workflows. It keeps the fixed configuration, processor and locale, plus a
 * replaceable transaction, listener, abort handler and interaction handler. Abort and continue
 * requests go to whichever handlers updateAbortInteractionWorkflows installed last, so subclasses
 * swap them as their steps change. The returnTransaction methods report outcomes to the listener.
 * Approval, decline, abort and failure first move the transaction to ENDED, so the state is final
 * by the time the listener sees it. A transaction must be set before any of those four methods
 * runs, because they dereference it without a null check.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

import java.util.Locale;

public abstract class AbstractTransactionWorkflow extends AbstractAccessoryWorkflow implements TransactionStarter {

    protected final Configuration configuration;
    protected final TransactionProcessor transactionProcessor;
    protected final Locale locale;
    /**
     * Null until setTransaction is called; the four ending return methods dereference it
     * unguarded.
     */
    protected DefaultTransaction transaction;
    /**
     * Optional. When null, outcomes still change the transaction state, but nobody is notified.
     */
    protected TransactionListener transactionListener;
    /**
     * Current abort handler, null until a subclass installs one; abort calls are silently dropped
     * while it is null.
     */
    protected Abortable2 workflowAbort;
    protected WorkflowInteraction workflowInteraction;
    protected AbstractImageHelper abstractImageHelper;

    public AbstractTransactionWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, TransactionStateFactory stateFactory, AbstractImageHelper imageHelper, Profiler profiler) {
        super(stateFactory, profiler);

        this.configuration = configuration;
        this.transactionProcessor = transactionProcessor;
        this.locale = locale;
        this.abstractImageHelper = imageHelper;
    }

    @Override
    public void abort(AbortListener abortListener) {
        if (workflowAbort != null) {
            workflowAbort.abort(abortListener);
        }
    }

    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        if (workflowAbort != null) {
            workflowAbort.abortAsResultOfAccessoryDisconnect();
        }
    }

    @Override
    public boolean canBeAborted() {
        // With no installed handler nothing can be stopped, so this reports false instead of
        // delegating.
        if (workflowAbort == null)  {
            return false;
        } else {
            return workflowAbort.canBeAborted();
        }
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
        // Without an interaction handler the action response is discarded, not queued.
        if (workflowInteraction != null) {
            workflowInteraction.continueWithAction(action, response);
        }
    }

    protected Configuration getConfiguration() {
        return configuration;
    }

    protected DefaultTransaction getTransaction() {
        return transaction;
    }

    protected TransactionProcessor getTransactionProcessor() {
        return transactionProcessor;
    }

    public WorkflowInteraction getWorkflowInteraction() {
        return workflowInteraction;
    }

    @Override
    public void requestAction(TransactionAction action, TransactionActionSupport support) {
        // Action requests from inner steps go straight to the listener together with the current
        // transaction.
        returnTransactionActionRequired(action, support);
    }

    protected void returnTransactionAbort() {
        transaction.propagateStateChange(TransactionState.ENDED);
        if (transactionListener != null) {
            transactionListener.onTransactionAborted(transaction);
        }
    }

    /**
     * Unlike the ending return methods, this changes no transaction state; only the listener is
     * told.
     */
    protected void returnTransactionActionRequired(TransactionAction action, TransactionActionSupport support) {
        if (transactionListener != null) {
            transactionListener.onTransactionActionRequired(transaction, action, support);
        }
    }

    protected void returnTransactionApproval() {
        transaction.propagateStateChange(TransactionState.ENDED);
        if (transactionListener != null) {
            transactionListener.onTransactionApproved(transaction);
        }
    }

    protected void returnTransactionDecline() {
        transaction.propagateStateChange(TransactionState.ENDED);
        if (transactionListener != null) {
            transactionListener.onTransactionDeclined(transaction);
        }
    }

    protected void returnTransactionFailure(MposError error) {
        transaction.propagateStateChange(TransactionState.ENDED);
        if (transactionListener != null) {
            transactionListener.onTransactionFailure(transaction, error);
        }
    }

    protected void setTransaction(DefaultTransaction transaction) {
        this.transaction = transaction;
    }

    protected void setTransactionListener(TransactionListener transactionListener) {
        this.transactionListener = transactionListener;
    }

    /**
     * Replaces both handlers together, so abort and continue requests follow the same installed
     * pair; passing nulls disables both.
     */
    protected void updateAbortInteractionWorkflows(Abortable2 newAbort, WorkflowInteraction newInteraction) {
        this.workflowAbort = newAbort;
        this.workflowInteraction = newInteraction;
    }

}
