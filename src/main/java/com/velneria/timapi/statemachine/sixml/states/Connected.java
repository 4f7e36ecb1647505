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
        if (getContext().conditionHasPendingEvent())
            getContext().actionProcessPendingEvent();
    }

    @Override
    public void transaction() throws Exception
    {
        if (getContext().conditionIsAutoShiftManagement())
        {
            getContext().actionSetPendingEvent();
            getContext().actionLogin();
            getContext().setState(new LoggingIn(getContext()));
        }
        else
        {
            getContext().actionErrorNotAllowed();
        }
    }

    @Override
    public void balance() throws Exception
    {
        if (getContext().conditionIsAutoShiftManagement())
        {
            getContext().actionSetPendingEvent();
            getContext().actionLogin();
            getContext().setState(new LoggingIn(getContext()));
        }
        else
        {
            getContext().actionErrorNotAllowed();
        }
    }

    @Override
    public void receiptRequest() throws Exception
    {
        if (getContext().conditionIsAutoShiftManagement())
        {
            getContext().actionSetPendingEvent();
            getContext().actionLogin();
            getContext().setState(new LoggingIn(getContext()));
        }
        else
        {
            getContext().actionErrorNotAllowed();
        }
    }

    @Override
    public void openDialogMode() throws Exception
    {
        if (getContext().conditionIsAutoShiftManagement())
        {
            getContext().actionSetPendingEvent();
            getContext().actionLogin();
            getContext().setState(new LoggingIn(getContext()));
        }
        else
        {
            getContext().actionErrorNotAllowed();
        }
    }

    @Override
    public void showDialog() throws Exception
    {
        if (getContext().conditionIsAutoShiftManagement())
        {
            getContext().actionSetPendingEvent();
            getContext().actionLogin();
            getContext().setState(new LoggingIn(getContext()));
        }
        else
        {
            getContext().actionErrorNotAllowed();
        }
    }

    @Override
    public void closeDialogMode() throws Exception
    {
        if (getContext().conditionIsAutoShiftManagement())
        {
            getContext().actionSetPendingEvent();
            getContext().actionLogin();
            getContext().setState(new LoggingIn(getContext()));
        }
        else
        {
            getContext().actionErrorNotAllowed();
        }
    }

    @Override
    public void logout() throws Exception
    {
        // Not logged in: nothing to do.
    }
}
