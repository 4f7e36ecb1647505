package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * The TCP connection is being made. With a pending request and auto shift management the login
 * follows; a failure ends the pending request. A cancel is kept until the request would start.
 */
public class Connecting
	extends DefaultState
{
    public Connecting(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }

    @Override
    public void connected() throws Exception
    {
        // Both conditions are needed. Without auto shift management the state stays Connected even
        // if a request is pending.
        if (getContext().conditionHasPendingEvent() && getContext().conditionIsAutoShiftManagement())
        {
            getContext().actionLogin();
            getContext().setState(new LoggingIn(getContext()));
        }
        else
        {
            getContext().setState(new Connected(getContext()));
        }
    }

    @Override
    public void connectFailed() throws Exception
    {
        // No retry here. The state goes back to Disconnected, where the next request connects
        // again.
        getContext().actionErrorConnectFailed();
        getContext().setState(new Disconnected(getContext()));
    }

    @Override
    public void cancel() throws Exception
    {
        // The link cannot carry a cancel yet, so it is only marked.
        getContext().actionSetPendingCancel();
    }
}
