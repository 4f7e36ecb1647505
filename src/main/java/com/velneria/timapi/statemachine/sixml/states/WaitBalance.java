/*
 * All three outcomes of the balance return to LoggedIn, and any other request is refused as in
 * progress.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * The balance (end of day) is outstanding; the shift is closed, so every outcome returns to
 * LoggedIn.
 */
public class WaitBalance
	extends DefaultState
{
    public WaitBalance(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }

    @Override
    public void enterState() throws Exception
    {
        super.enterState();
        // The balance may itself have come from the pending slot through LoggedIn's replay.
        // Clearing the slot stops LoggedIn from running the same balance again when an outcome
        // returns there.
        getContext().actionClearPendingEvent();
        // Arms the request timer for the balance, so a silent terminal leads to timeout below.
        getContext().actionArmTimeoutRequest();
    }

    @Override
    public void responseRequest() throws Exception
    {
        getContext().actionProcessResponseBalance();
        getContext().setState(new LoggedIn(getContext()));
    }

    @Override
    public void responseError() throws Exception
    {
        getContext().actionProcessResponseError();
        getContext().setState(new LoggedIn(getContext()));
    }

    @Override
    public void timeout() throws Exception
    {
        getContext().actionErrorTimeout();
        getContext().setState(new LoggedIn(getContext()));
    }
}
