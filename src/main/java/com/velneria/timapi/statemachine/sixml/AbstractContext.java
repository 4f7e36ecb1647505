package com.velneria.timapi.statemachine.sixml;

import com.velneria.timapi.statemachine.sixml.states.DefaultState;

import java.util.logging.Logger;

/**
 * Context of the SIXml state machine: holds the current state, hands each event to it and offers
 * the actions and conditions the states use. Events and actions run on the terminal's event
 * thread, one at a time.
 */
public abstract class AbstractContext {

    /**
     * The logger is protected and not final so that a subclass can replace it. StateMachine does
     * this in its constructor.
     */
    protected Logger logger = Logger.getLogger(AbstractContext.class.getPackage().getName());

    /**
     * This is null until the first setState. Any event raised before then throws
     * NullPointerException.
     */
    private DefaultState state;

    public DefaultState getState() {
        return state;
    }

    /** Switches to the state and runs its enterState. */
    public void setState(final DefaultState newState) throws Exception {
        logger.fine("state " + (state != null ? state.getClass().getSimpleName() : "-") + " -> "
                + newState.getClass().getSimpleName());
        state = newState;
        newState.enterState();
    }

    // events

    public void eventTransaction() throws Exception { state.transaction(); }
    /**
     * Each event goes to whatever state is current when it is called. A state that switches states
     * while handling an event does not see the later events.
     */
    public void eventCommit() throws Exception { state.commit(); }
    public void eventBalance() throws Exception { state.balance(); }
    public void eventReceiptRequest() throws Exception { state.receiptRequest(); }
    public void eventOpenDialogMode() throws Exception { state.openDialogMode(); }
    public void eventShowDialog() throws Exception { state.showDialog(); }
    public void eventCloseDialogMode() throws Exception { state.closeDialogMode(); }
    public void eventLogout() throws Exception { state.logout(); }
    public void eventDisconnect() throws Exception { state.disconnect(); }
    public void eventCancel() throws Exception { state.cancel(); }
    public void eventConnected() throws Exception { state.connected(); }
    public void eventConnectFailed() throws Exception { state.connectFailed(); }
    public void eventResponseRequest() throws Exception { state.responseRequest(); }
    public void eventResponseError() throws Exception { state.responseError(); }
    public void eventTimeout() throws Exception { state.timeout(); }
    public void eventKeepAliveTimeout() throws Exception { state.keepAliveTimeout(); }

    // conditions

    /** A request waits until the connection, login or activation it needs is made. */
    public abstract boolean conditionHasPendingEvent();

    /** The terminal connects, logs in, activates and deactivates on its own as requests need it. */
    public abstract boolean conditionIsAutoShiftManagement();

    /** A transaction is committed as soon as the terminal approved it. */
    public abstract boolean conditionIsAutoCommit();

    /** The running deactivation was started by a logout, which follows it. */
    public abstract boolean conditionIsEnabledAutoLogout();

    // actions on the requests

    /** Keeps the incoming request until the state it needs is reached. */
    public abstract void actionSetPendingEvent() throws Exception;

    /** Forgets the pending request (it is running now, or was answered). */
    public abstract void actionClearPendingEvent() throws Exception;

    /** Raises the pending request again in the current state; a pending cancel fails it instead. */
    public abstract void actionProcessPendingEvent() throws Exception;

    /** Remembers a cancel that arrived before the request reached the terminal. */
    public abstract void actionSetPendingCancel() throws Exception;

    /**
     * Drops a remembered cancel so that it cannot end the next request.
     */
    public abstract void actionClearPendingCancel() throws Exception;

    /** Fails the incoming request: another one is running. */
    public abstract void actionErrorRequestInProgress() throws Exception;

    /** Fails the incoming request: it needs a login or activation the terminal may not make. */
    public abstract void actionErrorNotAllowed() throws Exception;

    /** Fails the request the terminal did not answer in time. */
    public abstract void actionErrorTimeout() throws Exception;

    /** Fails the running or pending request: the connection broke. */
    public abstract void actionErrorConnectionLost() throws Exception;

    /** Fails the pending request: the connection could not be made. */
    public abstract void actionErrorConnectFailed() throws Exception;

    /** Fails the running or pending request because disconnect was called. */
    public abstract void actionSendErrorResponseDisconnect() throws Exception;

    /** Arms the timer for the answer to the request just sent. */
    public abstract void actionArmTimeoutRequest() throws Exception;

    // actions towards the terminal

    public abstract void actionConnect() throws Exception;

    /**
     * Closes the connection to the terminal.
     */
    public abstract void actionDisconnect() throws Exception;

    public abstract void actionLogin() throws Exception;

    public abstract void actionActivate() throws Exception;

    public abstract void actionDeactivate() throws Exception;

    /** Takes the incoming logout as running; the deactivation that follows ends in it. */
    public abstract void actionEnableAutoLogout() throws Exception;

    public abstract void actionLogout() throws Exception;

    public abstract void actionTransaction() throws Exception;

    /**
     * Commits the transaction that the terminal approved. It is the second step of a transaction
     * when auto commit is on.
     */
    public abstract void actionCommit() throws Exception;

    public abstract void actionBalance() throws Exception;

    public abstract void actionReceiptRequest() throws Exception;

    public abstract void actionOpenDialogMode() throws Exception;

    public abstract void actionShowDialog() throws Exception;

    public abstract void actionCloseDialogMode() throws Exception;

    /** Sends the terminal a cancel of the request it works on. */
    public abstract void actionCancel() throws Exception;

    // actions on the responses

    /** Ends the running request, or else the pending one, with the terminal's error. */
    public abstract void actionProcessResponseError() throws Exception;

    /**
     * Records the login. It ends no request itself; the state decides what runs next.
     */
    public abstract void actionProcessResponseLogin() throws Exception;

    public abstract void actionProcessResponseActivate() throws Exception;

    public abstract void actionProcessResponseDeactivate() throws Exception;

    public abstract void actionProcessResponseLogout() throws Exception;

    /** Keeps the approved transaction; without auto commit it ends the request. */
    public abstract void actionProcessResponseTransaction() throws Exception;

    /** Ends the transaction request with the transaction kept before the commit. */
    public abstract void actionProcessResponseCommit() throws Exception;

    public abstract void actionProcessResponseBalance() throws Exception;

    public abstract void actionProcessResponseReceiptRequest() throws Exception;

    public abstract void actionProcessResponseDialog() throws Exception;

    public abstract void actionProcessResponseQueryLoyalty() throws Exception;
}
