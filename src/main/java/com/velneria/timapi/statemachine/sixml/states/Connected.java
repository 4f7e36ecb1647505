package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * Connected but not logged in. A request that needs the login makes it first (auto shift
 * management); a logout has nothing to do.
 */
public class Connected
	extends DefaultState
{
    public Connected(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }

    @Override
    public void enterState() throws Exception
    {
        super.enterState();
        // A request kept as the pending event is replayed when this state is entered.
        if (getContext().conditionHasPendingEvent())
            getContext().actionProcessPendingEvent();
    }

    @Override
    public void transaction() throws Exception
    {
        loginFirst();
    }

    @Override
    public void balance() throws Exception
    {
        loginFirst();
    }

    @Override
    public void receiptRequest() throws Exception
    {
        loginFirst();
    }

    @Override
    public void openDialogMode() throws Exception
    {
        loginFirst();
    }

    @Override
    public void showDialog() throws Exception
    {
        loginFirst();
    }

    @Override
    public void closeDialogMode() throws Exception
    {
        loginFirst();
    }

    @Override
    public void login() throws Exception
    {
        getContext().actionLogin();
        // The login answer is handled by LoggingIn, so the state changes right after the request
        // is sent.
        getContext().setState(new LoggingIn(getContext()));
    }

    @Override
    public void logout() throws Exception
    {
        // Not logged in: nothing to do.
    }

    /**
     * With auto shift management the request is kept as the pending event and the state logs in
     * first; without it the request is not allowed.
     */
    private void loginFirst() throws Exception
    {
        if (getContext().conditionIsAutoShiftManagement())
        {
            // The request is stored before the login starts, so it can be replayed once the login
            // has finished.
            getContext().actionSetPendingEvent();
            getContext().actionLogin();
            getContext().setState(new LoggingIn(getContext()));
        }
        else
        {
            getContext().actionErrorNotAllowed();
        }
    }
}
