package com.velneria.timapi;

import com.velneria.timapi.backends.BackendSixml;
import com.velneria.timapi.backends.TerminalRequest;
import com.velneria.timapi.backends.TransactionSpec;
import com.velneria.timapi.constants.ConnectionStatus;
import com.velneria.timapi.constants.ReceiptRequestType;
import com.velneria.timapi.constants.RequestType;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.constants.TransactionStatus;
import com.velneria.timapi.constants.TransactionType;
import com.velneria.timapi.statemachine.sixml.StateMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * A payment terminal reached over SIXml (see the package description for the wire format).
 *
 * The asynchronous requests (…Async) return at once; their results come to the listeners. The
 * synchronous ones wait for their end and throw its error. With auto shift management the
 * terminal API connects, logs in, activates and deactivates by itself as a request needs it.
 * Listeners are called on the terminal's event thread; a synchronous request must not be made
 * from a listener.
 */
public class Terminal {

    public static final String LOGGER_NAME = "com.velneria.timapi";

    private static final Logger logger = Logger.getLogger(LOGGER_NAME);

    private final TerminalSettings settings;
    /**
     * Copy-on-write lets listeners be added from any thread while updateStatus iterates. A
     * listener added during a callback is called from the next change on.
     */
    private final List<DefaultTerminalListener> listeners = new CopyOnWriteArrayList<DefaultTerminalListener>();
    private final BackendSixml backend;
    private final StateMachine stateMachine;

    private volatile String posId = null;
    private volatile int userId = 0;
    /**
     * The field is replaced as a whole, never changed in place, so readers always see a complete
     * list.
     */
    private volatile List<PrintOption> printOptions = new ArrayList<PrintOption>();
    private volatile TransactionData transactionData = null;
    private volatile String terminalId = null;
    private volatile ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    private volatile TransactionStatus transactionStatus = TransactionStatus.IDLE;
    private volatile boolean disposed = false;

    public Terminal(TerminalSettings settings) {
        this.settings = settings;
        backend = new BackendSixml(this);
        // The StateMachine constructor may throw a checked exception. It is wrapped here so this
        // constructor need not declare it.
        try {
            stateMachine = new StateMachine(backend);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The backend and the state machine refer to each other, so the backend is made first and
        // given the machine afterwards.
        backend.setStateMachine(stateMachine);
    }

    public TerminalSettings getSettings() {
        return settings;
    }

    public void addListener(DefaultTerminalListener listener) {
        listeners.add(listener);
    }

    public List<DefaultTerminalListener> getListeners() {
        return listeners;
    }

    /** The POS id sent with the login. */
    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getPosId() {
        return posId;
    }

    /** The user for whom the shift is opened (activation). */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    /** How the terminal formats the receipts of each recipient; sent with the login. */
    public void setPrintOptions(List<PrintOption> printOptions) {
        // Copies the list, so later changes by the caller do not reach the login. A null list
        // throws NullPointerException.
        this.printOptions = new ArrayList<PrintOption>(printOptions);
    }

    public List<PrintOption> getPrintOptions() {
        // Returns the stored list itself, not a copy.
        return printOptions;
    }

    /** Data for the following transactions (e.g. the sequence number a reversal refers to); null clears it. */
    public void setTransactionData(TransactionData transactionData) {
        this.transactionData = transactionData;
    }

    public TransactionData getTransactionData() {
        return transactionData;
    }

    /** The terminal's id as it reported it at login; null before. */
    public String getTerminalId() {
        return terminalId;
    }

    /** Set by the state machine from the login response. */
    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public TerminalStatus getTerminalStatus() {
        // Builds a new object on each call. The two volatile fields are read separately, so a
        // concurrent update can show one new and one old part.
        return new TerminalStatus(connectionStatus, transactionStatus);
    }

    /**
     * Set by the state machine; a null part stays. The listeners hear of every change.
     */
    public void updateStatus(ConnectionStatus newConnectionStatus, TransactionStatus newTransactionStatus) {
        boolean changed = false;
        if (newConnectionStatus != null && newConnectionStatus != connectionStatus) {
            connectionStatus = newConnectionStatus;
            changed = true;
        }
        if (newTransactionStatus != null && newTransactionStatus != transactionStatus) {
            transactionStatus = newTransactionStatus;
            changed = true;
        }
        if (changed) {
            logger.fine("terminal status " + getTerminalStatus());
            for (DefaultTerminalListener listener : listeners) {
                try {
                    listener.terminalStatusChanged(this);
                } catch (RuntimeException e) {
                    logger.warning("listener failed: " + e);
                }
            }
        }
    }

    // requests

    public void transactionAsync(TransactionType type, TransactionRequest request) throws TimException {
        // false means no caller waits on the request, so the result goes only to the listeners.
        async(new TerminalRequest(RequestType.TRANSACTION, new TransactionSpec(type, request), false));
    }

    public void transactionAsync(TransactionType type, Amount amount) throws TimException {
        TransactionRequest request = new TransactionRequest();
        request.setAmount(amount);
        transactionAsync(type, request);
    }

    /** End of day: the shift is closed first (auto shift management). */
    public void balanceAsync() throws TimException {
        async(new TerminalRequest(RequestType.BALANCE, null, false));
    }

    public void receiptRequestAsync(ReceiptRequestType type) throws TimException {
        async(new TerminalRequest(RequestType.RECEIPT_REQUEST, type, false));
    }

    public void openDialogModeAsync() throws TimException {
        async(new TerminalRequest(RequestType.OPEN_DIALOG_MODE, null, false));
    }

    public void openDialogMode() throws TimException {
        sync(new TerminalRequest(RequestType.OPEN_DIALOG_MODE, null, true));
    }

    public void showDialogAsync(ShowDialogRequest request) throws TimException {
        async(new TerminalRequest(RequestType.SHOW_DIALOG, request, false));
    }

    public ShowDialogResponse showDialog(ShowDialogRequest request) throws TimException {
        return (ShowDialogResponse) sync(new TerminalRequest(RequestType.SHOW_DIALOG, request, true));
    }

    public void closeDialogModeAsync() throws TimException {
        async(new TerminalRequest(RequestType.CLOSE_DIALOG_MODE, null, false));
    }

    /** Asks the terminal to cancel the request it works on; returns once the cancel is sent. */
    public void cancel() throws TimException {
        sync(new TerminalRequest(RequestType.CANCEL, null, true));
    }

    /** Closes the shift if open, then logs out; nothing to do when not logged in. */
    public void logout() throws TimException {
        sync(new TerminalRequest(RequestType.LOGOUT, null, true));
    }

    /** Closes the connection; a running request ends with API_DISCONNECTED. */
    public void disconnect() throws TimException {
        sync(new TerminalRequest(RequestType.DISCONNECT, null, true));
    }

    /** Closes the connection and stops the terminal's threads; the object is not used anymore. */
    public void dispose() {
        // Set before the backend is disposed, so any later request is refused with API_DISPOSED.
        disposed = true;
        backend.dispose();
    }

    private void async(final TerminalRequest request) throws TimException {
        // Checked before posting. A request posted just before dispose may still reach the state
        // machine.
        if (disposed) {
            throw new TimException(ResultCode.API_DISPOSED);
        }
        // The request is raised on the event thread, so all state machine work runs there one step
        // at a time.
        backend.post(new Runnable() {
            @Override
            public void run() {
                stateMachine.raise(request);
            }
        });
    }

    private Object sync(final TerminalRequest request) throws TimException {
        // A synchronous request from the event thread would wait for a result that only this same
        // thread can produce, so it is refused.
        if (backend.isEventThread()) {
            throw new TimException(ResultCode.API_REQUEST_IN_PROGRESS, "synchronous request from a listener");
        }
        // Posts the request like the asynchronous form; a disposed terminal throws here before
        // anything waits.
        async(request);
        // Blocks the caller until the request ends and throws its error here.
        return request.await();
    }
}
