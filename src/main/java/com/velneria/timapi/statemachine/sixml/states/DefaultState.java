/*
 * Each state holds the shared context and answers a machine event by calling the context's
 * condition and action methods, and changes state by passing a newly built state object to
 * setState. A subclass overrides only the events it handles and gets the rest from here; when it
 * adds entry work it calls super.enterState first. A state object holds nothing but the context,
 * so the pending request, the pending cancel and the settings are all read and set through it.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the SIXml states: the behaviour of an event that a state does not handle itself. A
 * request is refused as in progress (the busy states keep this; the idle states override the
 * requests they accept), a cancel with nothing to cancel does nothing, disconnect and a lost
 * connection end in Disconnected, and a response, timeout or connect result that no request waits
 * for is only logged.
 */
public class DefaultState
{
    /**
     * Named after the package, so every state class in it logs under one logger; package-private
     * so those classes can reach the name.
     */
    static final String LOGGER_NAME = DefaultState.class.getPackage().getName();
    private static final Logger logger = Logger.getLogger(LOGGER_NAME);

    /**
     * Every transition passes this same context into the next state's constructor, so the pending
     * request, the pending cancel and the flags carry over from state to state.
     */
    private final AbstractContext context;

    public DefaultState(
            final AbstractContext anAbstractContext)
    {
        context = anAbstractContext;
    }

    public AbstractContext getContext()
    {
        return context;
    }

    public void enterState() throws Exception
    {
        // Only a FINE log; subclasses with entry work call this first and then do their own.
        logger.fine("enter " + getClass().getSimpleName());
    }

   /*
    * ############################################################################
    * ########################      requests      ##################################
    * ############################################################################
    */
    public void activate() throws Exception
    {
        // Each request below is refused with the in-progress error unless a subclass overrides it,
        // so a state waiting for a response refuses new requests with no code of its own; for
        // example, a transaction that arrives in LoggingOut ends here.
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
    public void cancel() throws Exception
    {
        // Only logged. Connecting and LoggingIn instead keep the cancel as pending, and WaitDialog
        // and WaitTransaction send it to the terminal.
        logger.fine("cancel ignored in " + getClass().getSimpleName());
    }

    public void disconnect() throws Exception
    {
        getContext().actionSendErrorResponseDisconnect();
        // The pending event is cleared because Connected, LoggedIn and Open replay it on entry; if
        // it stayed set, a later pass through them would run again a request that was already
        // answered with the disconnect error.
        getContext().actionClearPendingEvent();
        getContext().actionDisconnect();
        getContext().setState(new Disconnected(getContext()));
    }

   /*
    * ############################################################################
    * ########################  connection and responses  ##########################
    * ############################################################################
    */

    public void connected() throws Exception
    {
        // Connecting overrides both connect results; in a state that does not, a late result is
        // logged and dropped and the state stays the same.
        logger.fine("connected ignored in " + getClass().getSimpleName());
    }

    public void connectFailed() throws Exception
    {
        logger.fine("connectFailed ignored in " + getClass().getSimpleName());
    }

    public void responseRequest() throws Exception
    {
        // A response that the current state does not accept is logged at WARNING and otherwise
        // dropped.
        logger.warning("unexpected response in " + getClass().getSimpleName());
    }

    public void responseError() throws Exception
    {
        logger.warning("unexpected error response in " + getClass().getSimpleName());
    }

    public void timeout() throws Exception
    {
        // A timeout in a state without its own handler is only logged, and the state stays the
        // same.
        logger.fine("timeout ignored in " + getClass().getSimpleName());
    }

    public void keepAliveTimeout() throws Exception
    {
        try {
            // Unlike disconnect, no error response is sent and the pending event is not cleared;
            // the loss is reported through actionErrorConnectionLost.
            getContext().actionErrorConnectionLost();
            getContext().actionDisconnect();
            getContext().setState(new Disconnected(getContext()));
        } catch (final Throwable e) {
            // Throwable is caught, so even an Error raised while reporting or closing still leaves
            // the machine in Disconnected. The failure is logged and not rethrown, and if setState
            // itself failed in the try block, it is called once more here.
            logger.log(Level.SEVERE, "Exception", e);
            getContext().setState(new Disconnected(getContext()));
        }
    }
}
