/*
 * The three dialog requests share this state. Each outcome returns through CommandFinishedInOpen
 * to Open, and a cancel is sent on at once rather than kept.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * A dialog mode request (open, show dialog, close) is outstanding; a cancel is sent on to the
 * terminal.
 */
public class WaitDialog
	extends DefaultState
{
    public WaitDialog(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }

    @Override
    public void enterState() throws Exception
    {
        super.enterState();
        // Clears the pending slot the request may have been replayed from, so Open does not run it
        // again after the response.
        getContext().actionClearPendingEvent();
        getContext().actionArmTimeoutRequest();
    }

    @Override
    public void responseRequest() throws Exception
    {
        getContext().actionProcessResponseDialog();
        getContext().setState(new CommandFinishedInOpen(getContext()));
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
        // Any cancel stored while connecting or logging in is cleared, because this cancel goes
        // straight to the terminal.
        getContext().actionClearPendingCancel();
        getContext().actionCancel();
    }
}
