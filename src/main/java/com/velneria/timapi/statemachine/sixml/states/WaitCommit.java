/*
 * Runs after WaitTransaction has sent the commit. Each of the three outcomes goes through
 * CommandFinishedInOpen back to Open, and cancel is not overridden, so a cancel here is only
 * logged.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * The commit of an approved transaction is outstanding; its answer ends the transaction request.
 */
public class WaitCommit
	extends DefaultState
{
    public WaitCommit(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }

    @Override
    public void enterState() throws Exception
    {
        super.enterState();
        // The commit gets its own timer, separate from the one armed for the transaction.
        getContext().actionArmTimeoutRequest();
    }

    @Override
    public void responseRequest() throws Exception
    {
        getContext().actionProcessResponseCommit();
        // CommandFinishedInOpen moves straight on to Open, where any request that arrived
        // meanwhile is replayed.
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
}
