/*
 * A transaction response is processed first. With auto commit the commit is then sent and the
 * machine waits in WaitCommit; an error, a timeout or no auto commit ends the request through
 * CommandFinishedInOpen.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * A transaction is outstanding at the terminal. The approval is committed at once with auto commit;
 * a cancel is sent on to the terminal.
 */
public class WaitTransaction
	extends DefaultState
{
    public WaitTransaction(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }

    @Override
    public void enterState() throws Exception
    {
        super.enterState();
        // Clears the pending slot the transaction may have come from, so that Open's replay does
        // not start it twice.
        getContext().actionClearPendingEvent();
        getContext().actionArmTimeoutRequest();
    }

    @Override
    public void responseRequest() throws Exception
    {
        getContext().actionProcessResponseTransaction();
        // With auto commit the path is WaitTransaction, WaitCommit, CommandFinishedInOpen, then
        // Open; without it, CommandFinishedInOpen then Open, and no commit is sent from here.
        if (getContext().conditionIsAutoCommit())
        {
            getContext().actionCommit();
            getContext().setState(new WaitCommit(getContext()));
        }
        else
        {
            getContext().setState(new CommandFinishedInOpen(getContext()));
        }
    }

    @Override
    public void responseError() throws Exception
    {
        getContext().actionProcessResponseError();
        getContext().setState(new CommandFinishedInOpen(getContext()));
    }

    @Override
    public void timeout() throws Exception
    {
        getContext().actionErrorTimeout();
        getContext().setState(new CommandFinishedInOpen(getContext()));
    }

    @Override
    public void cancel() throws Exception
    {
        // As in WaitDialog, any stored cancel is cleared before this one is sent to the terminal.
        getContext().actionClearPendingCancel();
        getContext().actionCancel();
    }
}
