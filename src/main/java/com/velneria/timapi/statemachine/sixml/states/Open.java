/*
 * Transaction, receipt and dialog requests each send their action and move to the matching wait
 * state; all three dialog requests share WaitDialog. Balance and logout first send a deactivate
 * and move to Deactivating when auto shift management is on, and are refused as not allowed when
 * it is off. A request kept as pending is replayed on entry.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * Logged in with an open shift (activated): transactions, receipt requests and the dialog mode run
 * here. The balance and the logout close the shift first (auto shift management).
 */
public class Open
	extends DefaultState
{
    public Open(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }

    @Override
    public void enterState() throws Exception
    {
        super.enterState();
        // This replay is how a request that arrived earlier runs at last, for example one kept
        // pending while the shift was being activated, or one stored before CommandFinishedInOpen
        // led back here.
        if (getContext().conditionHasPendingEvent())
            getContext().actionProcessPendingEvent();
    }

    @Override
    public void transaction() throws Exception
    {
        getContext().actionTransaction();
        getContext().setState(new WaitTransaction(getContext()));
    }

    @Override
    public void receiptRequest() throws Exception
    {
        getContext().actionReceiptRequest();
        getContext().setState(new WaitReceiptRequest(getContext()));
    }

    @Override
    public void openDialogMode() throws Exception
    {
        getContext().actionOpenDialogMode();
        getContext().setState(new WaitDialog(getContext()));
    }

    @Override
    public void showDialog() throws Exception
    {
        getContext().actionShowDialog();
        getContext().setState(new WaitDialog(getContext()));
    }

    @Override
    public void closeDialogMode() throws Exception
    {
        getContext().actionCloseDialogMode();
        getContext().setState(new WaitDialog(getContext()));
    }

    @Override
    public void balance() throws Exception
    {
        if (getContext().conditionIsAutoShiftManagement())
        {
            // The balance is kept as the pending event so that a later state that replays pending
            // events, as LoggedIn does, can run it once the shift is closed.
            getContext().actionSetPendingEvent();
            getContext().actionDeactivate();
            getContext().setState(new Deactivating(getContext()));
        }
        else
        {
            getContext().actionErrorNotAllowed();
        }
    }

    @Override
    public void logout() throws Exception
    {
        if (getContext().conditionIsAutoShiftManagement())
        {
            // A logout is not kept as the pending event; a flag on the context is set before
            // deactivating instead.
            getContext().actionEnableAutoLogout();
            getContext().actionDeactivate();
            getContext().setState(new Deactivating(getContext()));
        }
        else
        {
            getContext().actionErrorNotAllowed();
        }
    }
}
