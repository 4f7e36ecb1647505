/*
 * Only the logout's three outcomes are handled here: a response, an error response or a timeout.
 * Every other request is refused as in progress.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * The logout request is outstanding; success leaves the terminal connected but logged out.
 */
public class LoggingOut
	extends DefaultState
{
    public LoggingOut(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }

    @Override
    public void enterState() throws Exception
    {
        super.enterState();
        // Arms the request timer, so an unanswered logout reaches timeout below.
        getContext().actionArmTimeoutRequest();
    }

    @Override
    public void responseRequest() throws Exception
    {
        getContext().actionProcessResponseLogout();
        getContext().setState(new Connected(getContext()));
    }

    @Override
    public void responseError() throws Exception
    {
        // On an error or a timeout the logout is not confirmed, so the machine treats the terminal
        // as still logged in and returns to LoggedIn.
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
