/*
 * Saferpay state that holds while a capture request waits for its reply. Each client operation
 * shown here is refused through actionErrorRequestInProgress and leaves the state unchanged, so no
 * second request starts from here. The three response callbacks and timeout each run their context
 * action and then replace the state with a new Idle built on the same context, so every outcome
 * shown ends back in Idle.
 */
package com.velneria.timapi.statemachine.saferpay.states;

import com.velneria.timapi.statemachine.saferpay.AbstractContext;

import java.util.logging.Logger;

public class WaitCapture
	extends DefaultState
{
    /**
     * The package name serves as the logger name, so state classes in this package that do the
     * same share one java.util.logging logger.
     */
    static final String LOGGER_NAME = WaitCapture.class.getPackage().getName();
    static final String CLASS_NAME = WaitCapture.class.getCanonicalName();
    private static final Logger logger = Logger.getLogger(LOGGER_NAME);
    
    public WaitCapture(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }

    /**
     * Refused, like every operation below up to refundReferenced: the context reports a request in
     * progress and the state stays WaitCapture, so the capture reply is still awaited.
     */
    public void balance() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    
    public void commit() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
 
    public void requestAlias() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }

    public void authorizeDirectCommit() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }

    public void authorizeReferencedCommit() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }

    public void authorizeDirect() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }

    public void authorizeReferenced() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }

    public void capture() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }

    public void captureLookup() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    
    public void cancel() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }

    public void cancelLookup() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }

    public void refundDirect() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }

    public void refundReferenced() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }

   /*
    * ############################################################################
    * ########################      Response      ##################################
    * ############################################################################
    */

    public void responseRequest() throws Exception
    {			        
        // Success path in a fixed order: the capture response is processed first, completion is
        // notified next, and only then does the state move to Idle.
        getContext().actionProcessResponseCapture();
        getContext().actionNotifyTransactionCompleted();
        getContext().setState(new Idle(getContext()));
    }

    public void responseError() throws Exception			
    {            
        // An error response gets no completion notification, unlike the success path; after
        // processing it the machine returns to Idle.
        getContext().actionProcessResponseError();
        getContext().setState(new Idle(getContext()));
    }

    public void responseInvalid() throws Exception			
    {            
        // A reply that could not be used is reported as a failed request instead of being
        // processed.
        getContext().actionErrorRequestFailed();
        getContext().setState(new Idle(getContext()));
    }

   /*
    * ############################################################################
    * ########################      timeout       ##################################
    * ############################################################################
    */

    public void timeout() throws Exception
    {            
        // With no reply in time, the timeout error is reported and the machine goes back to Idle,
        // the same state every response path ends in.
        getContext().actionErrorTimeout();
        getContext().setState(new Idle(getContext()));
    }

}
