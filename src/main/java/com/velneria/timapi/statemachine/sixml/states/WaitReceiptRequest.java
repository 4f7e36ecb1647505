/*
 * Models the wait for the reply to a receipt request, with one handler per event that the
 * AbstractContext dispatches to this state object. Entering clears the pending event and arms a
 * request timeout. Request events other than cancel and disconnect are rejected through
 * actionErrorRequestInProgress without a state change. A receipt response, an error response or a
 * timeout move the context to CommandFinishedInOpen. Disconnect and keep-alive timeout move it to
 * Disconnected, and a failed connect moves it to ErrorState.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WaitReceiptRequest extends DefaultState {

    /**
     * Using the package name as the logger name gives every class that asks for that name the same
     * Logger instance.
     */
    static final String LOGGER_NAME = WaitReceiptRequest.class.getPackage().getName();
    static final String CLASS_NAME = WaitReceiptRequest.class.getCanonicalName();
    private final static Logger logger = Logger.getLogger(LOGGER_NAME);

    public WaitReceiptRequest(final AbstractContext context) {
        super(context);
    }

    @Override
    public void enterState() throws Exception {
        // The inherited entry step runs first. The pending event is then cleared before the
        // timeout is armed, so the timeout covers only the receipt request.
        super.enterState();

        getContext().actionClearPendingEvent();
        getContext().actionArmTimeoutRequest();
    }

    @Override
    public void activate() throws Exception {
        // Rejection leaves the state unchanged, so the receipt request stays outstanding.
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void applicationInformation() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void balance() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void cancel() throws Exception {
        // Clears any pending cancel and then forwards the cancel, staying in this state. The wait
        // still ends only through responseRequest, responseError, timeout or one of the handlers
        // that disconnect.
        getContext().actionClearPendingCancel();
        getContext().actionCancel();
    }

    @Override
    public void changeSettings() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void commit() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void connect() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void counterRequest() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void deactivate() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void disconnect() throws Exception {
        // The error response goes out first, then the pending event is cleared and the link
        // closed, and setState runs last. If any action throws, the move to Disconnected is
        // skipped and the exception reaches the caller.
        getContext().actionSendErrorResponseDisconnect();
        getContext().actionClearPendingEvent();
        getContext().actionDisconnect();
        getContext().setState(new Disconnected(getContext()));
    }

    @Override
    public void dccRates() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void hardwareInformation() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void initTransaction() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void login() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void logout() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void reboot() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void reconciliation() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void receiptRequest() throws Exception {
        // A new receipt request while one is still awaited is rejected, not queued.
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void reconfig() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void rollback() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void softwareUpdate() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void systemInformation() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void transaction() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void connected() throws Exception {
        // In case we received connected, ignore the event here.
    }

    @Override
    public void connectFailed() throws Exception {
        // Clear the pending event and go into ErrorState.
        getContext().actionClearPendingEvent();
        getContext().setState(new ErrorState(getContext()));
    }

    @Override
    public void responseRequest() throws Exception {
        // The receipt response is processed before the state change. CommandFinishedInOpen is also
        // the target after an error response or a timeout.
        getContext().actionProcessResponseReceiptRequest();
        getContext().setState(new CommandFinishedInOpen(getContext()));
    }

    @Override
    public void responseError() throws Exception {
        getContext().actionProcessResponseError();
        getContext().setState(new CommandFinishedInOpen(getContext()));
    }

    @Override
    public void timeout() throws Exception {
        // A timeout reports an error through the context and still moves on as a completed
        // command, not to ErrorState.
        getContext().actionErrorTimeout();
        getContext().setState(new CommandFinishedInOpen(getContext()));
    }

    @Override
    public void keepAliveTimeout() throws Exception {
        // Catching Throwable means a failure while reporting the lost connection or disconnecting
        // still ends in Disconnected. The exception is logged at SEVERE and swallowed, while
        // disconnect() lets its exceptions propagate.
        try {
            getContext().actionErrorConnectionLost();
            getContext().actionDisconnect();
            getContext().setState(new Disconnected(getContext()));
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Exception", t);
            getContext().setState(new Disconnected(getContext()));
        }
    }

    @Override
    public void closeReader() throws Exception {
        // The reader, maintenance, menu, dialog and signature events from here down are rejected
        // in the same way as the requests above.
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void openReader() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void ejectCard() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void openMaintenanceWindow() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void closeMaintenanceWindow() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void activateServiceMenu() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void balanceInquiry() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void queryLoyalty() throws Exception {
        // A loyalty query is also refused while the receipt reply is outstanding.
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void openDialogMode() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void closeDialogMode() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void showSignatureCapture() throws Exception {
        getContext().actionErrorRequestInProgress();
    }

    @Override
    public void showDialog() throws Exception {
        // Showing a dialog is refused as well, so only cancel, disconnect and connection events
        // can act during the wait.
        getContext().actionErrorRequestInProgress();
    }
}
