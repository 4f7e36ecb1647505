package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * The login request is outstanding. Success leads to LoggedIn, where a pending request goes on; an
 * error or timeout ends the pending request and stays connected.
 */
public class LoggingIn
	extends DefaultState
{
    public LoggingIn(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }

    @Override
    public void enterState() throws Exception
    {
        super.enterState();
        // Armed on entry, so the login cannot wait for ever; a timeout falls back to Connected.
        getContext().actionArmTimeoutRequest();
    }

    @Override
    public void responseRequest() throws Exception
    {
        getContext().actionProcessResponseLogin();
        getContext().setState(new LoggedIn(getContext()));
    }

    @Override
    public void responseError() throws Exception
    {
        getContext().actionProcessResponseError();
        // The link is still up, so an error goes back to Connected and not to Disconnected.
        getContext().setState(new Connected(getContext()));
    }

    @Override
    public void timeout() throws Exception
    {
        getContext().actionErrorTimeout();
        getContext().setState(new Connected(getContext()));
    }

    @Override
    public void cancel() throws Exception
    {
        // The login cannot be cancelled itself; the cancel is kept until the request would start.
        getContext().actionSetPendingCancel();
    }
}
