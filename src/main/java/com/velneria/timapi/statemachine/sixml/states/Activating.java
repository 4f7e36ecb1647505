/*
 * State of the SIXML machine while an activate request waits for its reply. Entering it arms the
 * request timeout. Until something settles the request, almost every client operation is refused
 * with a request-in-progress error and the state does not change. Only cancel and disconnect act:
 * cancel forwards a cancel and stays here, and disconnect closes the link. A successful reply
 * leads to Open, an error reply or a timeout falls back to LoggedIn, a connection failure goes to
 * ErrorState, and a lost keep-alive goes to Disconnected.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Activating
	extends DefaultState
{
    static final String LOGGER_NAME = Activating.class.getPackage().getName();
    static final String CLASS_NAME = Activating.class.getCanonicalName();
    private static final Logger logger = Logger.getLogger(LOGGER_NAME);
    
    public Activating(
    		final AbstractContext anAbstractContext)
    {
        super(anAbstractContext);
    }
  
    @Override
    public void enterState() throws Exception
    {            
        // The base class entry work runs first and the request timeout is armed after it; the
        // timeout handler below is what moves the machine on if no reply comes.
        super.enterState();
        
        getContext().actionArmTimeoutRequest();
    }
       
   /*
    * ############################################################################
    * ########################      transaction  #################################
    * ############################################################################
    */

    public void activate() throws Exception
    {			        
        // Requests made during activation are refused with no state change. Every operation in
        // this class is handled the same way except cancel and disconnect, including the reader,
        // dialog and signature operations at the end.
        getContext().actionErrorRequestInProgress();
    }
    public void applicationInformation() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void balance() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void cancel() throws Exception
    {			        
        // Any pending cancel is cleared before the cancel is sent. No state change follows, so the
        // activate reply or the timeout still decides where the machine goes.
        getContext().actionClearPendingCancel();
        getContext().actionCancel();
    }
    public void changeSettings() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void commit() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void connect() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void counterRequest() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void deactivate() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void disconnect() throws Exception
    {			        
       	// The disconnect request is answered with an error response before pending events are
       	// cleared and the link is closed. Only after both does the state become Disconnected, so
       	// the response is issued while the connection is still up.
       	getContext().actionSendErrorResponseDisconnect();

    	// actionClearPendingEvent
        getContext().actionClearPendingEvent();
        //actionDisconnect
        getContext().actionDisconnect();
        
        getContext().setState(new Disconnected(getContext()));        	
    }
    public void dccRates() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void hardwareInformation() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void initTransaction() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void login() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void logout() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void reboot() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void reconciliation() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void receiptRequest() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void reconfig() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void rollback() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void softwareUpdate() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void systemInformation() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void transaction() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    
   /*
    * ############################################################################
    * ########################      connected     ##################################
    * ############################################################################
    */

    public void connected() throws Exception
    {            
    }

   /*
    * ############################################################################
    * ########################  connectFailed     ##################################
    * ############################################################################
    */

    public void connectFailed() throws Exception
    {            
       	// A failed connection discards pending events and goes to ErrorState rather than back to
       	// LoggedIn.
       	getContext().actionClearPendingEvent();
    	getContext().setState(new ErrorState(getContext()));
    }


   /*
    * ############################################################################
    * ########################      Response      ##################################
    * ############################################################################
    */

    public void responseRequest() throws Exception			// interaction
    {            
    	// Activation succeeded: the reply is processed and the machine moves on to Open.
    	getContext().actionProcessResponseActivate();
        getContext().setState(new Open(getContext()));
    }

    public void responseError() throws Exception			// interaction
    {            
        // An error reply is processed and the machine falls back to LoggedIn, the same target the
        // timeout path uses.
        getContext().actionProcessResponseError();
        getContext().setState(new LoggedIn(getContext()));
    }

   /*
    * ############################################################################
    * ########################      timeout       ##################################
    * ############################################################################
    */

    public void timeout() throws Exception
    {            
        // A timeout is handled like an error reply: the error is reported and the state becomes
        // LoggedIn.
        getContext().actionErrorTimeout();
        getContext().setState(new LoggedIn(getContext()));        
    }
    public void keepAliveTimeout() throws Exception
    {            
    	// The state has to reach Disconnected even if reporting or closing throws. Any Throwable
    	// is therefore logged at SEVERE and not rethrown, and the same transition is made in the
    	// handler.
    	try {
            getContext().actionErrorConnectionLost();
            getContext().actionDisconnect();
            getContext().setState(new Disconnected(getContext())); 
    	} catch(final Throwable e) {
    		logger.log(Level.SEVERE,"Exception", e);
    		getContext().setState(new Disconnected(getContext())); 
    	}
    }

    public void closeReader() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void openReader() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void ejectCard() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void openMaintenanceWindow() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void closeMaintenanceWindow() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void activateServiceMenu() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void balanceInquiry() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void queryLoyalty() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void openDialogMode() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void closeDialogMode() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void showSignatureCapture() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
    public void showDialog() throws Exception
    {			        
        getContext().actionErrorRequestInProgress();
    }
}
