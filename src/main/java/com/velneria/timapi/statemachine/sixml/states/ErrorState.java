package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * The connection failed while a request was on its way; the link is closed and the state is as
 * Disconnected: the next request connects again.
 */
public class ErrorState
	extends Disconnected
{
    public ErrorState(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }

    @Override
    public void enterState() throws Exception
    {
        // The base logging runs first, then the link is closed. Requests are handled as in
        // Disconnected, so the next one connects again.
        super.enterState();
        getContext().actionDisconnect();
    }
}
