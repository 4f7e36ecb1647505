package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * Logged in, no shift open. The balance runs here; transactions, receipts and the dialog mode need
 * the shift and activate first (auto shift management); logout logs out.
 */
public class LoggedIn
	extends DefaultState
{
    public LoggedIn(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }

    @Override
    public void enterState() throws Exception
    {
        // After a login or a failed logout, a kept request goes on from here under this state's
        // rules.
        super.enterState();
        if (getContext().conditionHasPendingEvent())
            getContext().actionProcessPendingEvent();
    }

    @Override
    public void transaction() throws Exception
    {
        activateFirst();
    }

    @Override
    public void receiptRequest() throws Exception
    {
        activateFirst();
    }

    @Override
    public void openDialogMode() throws Exception
    {
        activateFirst();
    }

    @Override
    public void showDialog() throws Exception
    {
        activateFirst();
    }

    @Override
    public void closeDialogMode() throws Exception
    {
        activateFirst();
    }

    /**
     * A balance needs no open shift and runs here directly. WaitBalance clears the pending event,
     * so it does not run again on return.
     */
    @Override
    public void balance() throws Exception
    {
        getContext().actionBalance();
        getContext().setState(new WaitBalance(getContext()));
    }

    @Override
    public void logout() throws Exception
    {
        getContext().actionLogout();
        getContext().setState(new LoggingOut(getContext()));
    }

    /**
     * With auto shift management the request is kept as the pending event and the state activates
     * first; without it the request is not allowed.
     */
    private void activateFirst() throws Exception
    {
        // Without auto shift management nothing is kept pending, and the request is refused.
        if (getContext().conditionIsAutoShiftManagement())
        {
            // Stored before activating, so the request is still there for Open's enterState to
            // carry on once the shift is open.
            getContext().actionSetPendingEvent();
            getContext().actionActivate();
            getContext().setState(new Activating(getContext()));
        }
        else
        {
            getContext().actionErrorNotAllowed();
        }
    }
}
