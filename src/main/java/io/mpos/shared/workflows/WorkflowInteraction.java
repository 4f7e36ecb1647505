package io.mpos.shared.workflows;

import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

/**
 * The part of a running workflow that asks the integrator for an action (application selection,
 * signature, DCC, ...) and takes the integrator's answer.
 */
public interface WorkflowInteraction {

    /**
     * The support carries the data the integrator needs to answer this action.
     */
    void requestAction(TransactionAction action, TransactionActionSupport support);

    /**
     * The response is matched to the action it answers by the action passed with it.
     */
    void continueWithAction(TransactionAction action, TransactionActionResponse response);
}
