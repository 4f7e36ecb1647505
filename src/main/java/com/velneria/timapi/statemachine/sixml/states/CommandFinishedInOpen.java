package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

/**
 * A command ended while the shift is open; the machine returns to Open, which runs a request that
 * came meanwhile.
 */
public class CommandFinishedInOpen
	extends DefaultState
{
    /**
     * Each state gets the shared context; states are created anew on each transition and hold
     * nothing else.
     */
    public CommandFinishedInOpen(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }

    @Override
    public void enterState() throws Exception
    {
        super.enterState();
        // Passing through here sends every ending command back to Open the same way, whatever its
        // outcome.
        getContext().setState(new Open(getContext()));
    }
}
