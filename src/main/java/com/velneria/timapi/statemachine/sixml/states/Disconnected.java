/*
 * Six requests are accepted here: transaction, balance, receipt request and the three dialog mode
 * requests. Each one is stored as the pending event and starts the connection, and every other
 * request is refused as in progress by the base class. ErrorState inherits all of this.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * No connection to the terminal. A request is kept pending and the connection is made for it; a
 * logout has nothing to do.
 */
public class Disconnected
	extends DefaultState
{
    public Disconnected(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }

    @Override
    public void transaction() throws Exception
    {
        // The pending event is set before connecting so that Connecting.connected finds it. For
        // example, a transaction with auto shift management goes Disconnected, Connecting,
        // LoggingIn and then LoggedIn, whose enterState replays it; LoggedIn then activates first.
        getContext().actionSetPendingEvent();
        getContext().actionConnect();
        getContext().setState(new Connecting(getContext()));
    }

    @Override
    public void balance() throws Exception
    {
        getContext().actionSetPendingEvent();
        getContext().actionConnect();
        getContext().setState(new Connecting(getContext()));
    }

    @Override
    public void receiptRequest() throws Exception
    {
        getContext().actionSetPendingEvent();
        getContext().actionConnect();
        getContext().setState(new Connecting(getContext()));
    }

    @Override
    public void openDialogMode() throws Exception
    {
        getContext().actionSetPendingEvent();
        getContext().actionConnect();
        getContext().setState(new Connecting(getContext()));
    }

    @Override
    public void showDialog() throws Exception
    {
        getContext().actionSetPendingEvent();
        getContext().actionConnect();
        getContext().setState(new Connecting(getContext()));
    }

    @Override
    public void closeDialogMode() throws Exception
    {
        getContext().actionSetPendingEvent();
        getContext().actionConnect();
        getContext().setState(new Connecting(getContext()));
    }

    @Override
    public void logout() throws Exception
    {
        // Not connected, so not logged in: nothing to do.
    }
}
