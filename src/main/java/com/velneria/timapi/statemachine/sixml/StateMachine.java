/*
 * Drives the terminal state machine from two entry points. raise hands API requests to the current
 * state, and processMessage turns the terminal's messages into response events; the states then
 * call back the condition and action methods here. Requests move through three slots: incoming
 * while raised, pending while kept, and running once sent. Every ending goes through complete,
 * which clears the slots and tells the listeners. send records the sequence number a response must
 * carry, and processMessage stores the matched response in lastResponse before raising the event,
 * so the response actions read it from there.
 */
package com.velneria.timapi.statemachine.sixml;

import com.velneria.timapi.ActivateResponse;
import com.velneria.timapi.Amount;
import com.velneria.timapi.BalanceResponse;
import com.velneria.timapi.CardData;
import com.velneria.timapi.CardTrackData;
import com.velneria.timapi.DeactivateResponse;
import com.velneria.timapi.DefaultTerminalListener;
import com.velneria.timapi.MerchantOption;
import com.velneria.timapi.PrintData;
import com.velneria.timapi.PrintOption;
import com.velneria.timapi.Receipt;
import com.velneria.timapi.ReceiptRequestResponse;
import com.velneria.timapi.ShowDialogRequest;
import com.velneria.timapi.ShowDialogResponse;
import com.velneria.timapi.Terminal;
import com.velneria.timapi.TerminalSettings;
import com.velneria.timapi.TimEvent;
import com.velneria.timapi.TimException;
import com.velneria.timapi.TransactionData;
import com.velneria.timapi.TransactionInformation;
import com.velneria.timapi.TransactionRequest;
import com.velneria.timapi.TransactionResponse;
import com.velneria.timapi.backends.BackendSixml;
import com.velneria.timapi.backends.TerminalRequest;
import com.velneria.timapi.backends.TransactionSpec;
import com.velneria.timapi.constants.ConnectionStatus;
import com.velneria.timapi.constants.Currency;
import com.velneria.timapi.constants.Cvm;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.PosEntryMode;
import com.velneria.timapi.constants.Reason;
import com.velneria.timapi.constants.ReceiptRequestType;
import com.velneria.timapi.constants.Recipient;
import com.velneria.timapi.constants.RequestType;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.constants.TransactionStatus;
import com.velneria.timapi.constants.TransactionType;
import com.velneria.timapi.protocol.XmlNode;
import com.velneria.timapi.protocol.sixml.Notification;
import com.velneria.timapi.protocol.sixml.Request_Activate;
import com.velneria.timapi.protocol.sixml.Request_Command;
import com.velneria.timapi.protocol.sixml.Request_Login;
import com.velneria.timapi.protocol.sixml.Request_ReceiptRequest;
import com.velneria.timapi.protocol.sixml.Request_ShowDialog;
import com.velneria.timapi.protocol.sixml.Request_Transaction;
import com.velneria.timapi.protocol.sixml.Response_Command;
import com.velneria.timapi.statemachine.sixml.states.Disconnected;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SIXml state machine's context: the actions build the SIXml requests and send them through the
 * backend, and turn the terminal's responses into the API's results and listener calls.
 *
 * A request of the API is "incoming" while its event is handled. A state that cannot run it yet
 * keeps it as the pending event (one at a time) and starts what it needs (connect, login,
 * activate, deactivate); the state reached raises it again. A request sent to the terminal is the
 * running one until its response, error or timeout ends it.
 */
public class StateMachine extends AbstractContext {

    public static final String CLASS_NAME = StateMachine.class.getCanonicalName();
    public static final String TIMESTAMP_PATTERN = "yyyyMMdd'T'HHmmssZ";

    private final BackendSixml backend;
    private final Terminal terminal;

    /**
     * The request whose event is being handled; raise sets it and restores the previous value
     * afterwards, so it is null outside any raise.
     */
    private TerminalRequest incoming = null;
    private TerminalRequest pending = null;
    private TerminalRequest running = null;
    /**
     * Both flags are reset together by failTarget, failAll and actionDisconnect, so no cancel or
     * logout intent survives a failure or a disconnect.
     */
    private boolean pendingCancel = false;
    private boolean autoLogout = false;
    /**
     * Null while no response is awaited; processMessage drops any response whose sequence number
     * differs from this one.
     */
    private Long outstandingSequenceNumber = null;
    private Response_Command lastResponse = null;
    /**
     * The terminal's answer to a transaction, held until the commit response completes the
     * request; reset before each new transaction request.
     */
    private TransactionResponse keptTransaction = null;

    public StateMachine(final BackendSixml backend) throws Exception {
        this.backend = backend;
        this.terminal = backend.getTerminal();
        // The logger is replaced before setState, so the first state change is already logged
        // under this machine's own logger name.
        this.logger = Logger.getLogger(Terminal.LOGGER_NAME + ".statemachine.sixml");
        setState(new Disconnected(this));
    }

    private TerminalSettings settings() {
        return terminal.getSettings();
    }

    // entry points on the event thread

    /** Hands an API request to the current state. */
    public void raise(final TerminalRequest request) {
        // raise can be entered again from actionProcessPendingEvent while a state is still
        // handling an outer event, so the outer incoming request is saved here and restored in
        // finally.
        TerminalRequest outer = incoming;
        incoming = request;
        try {
            switch (request.getType()) {
                case TRANSACTION: eventTransaction(); break;
                case BALANCE: eventBalance(); break;
                case RECEIPT_REQUEST: eventReceiptRequest(); break;
                case OPEN_DIALOG_MODE: eventOpenDialogMode(); break;
                case SHOW_DIALOG: eventShowDialog(); break;
                case CLOSE_DIALOG_MODE: eventCloseDialogMode(); break;
                case LOGOUT: eventLogout(); break;
                case DISCONNECT: eventDisconnect(); break;
                case CANCEL: eventCancel(); break;
                default: throw new IllegalArgumentException("not a request: " + request.getType());
            }
        } catch (Exception e) {
            // Any exception from a state or an action, including the IllegalArgumentException
            // above for a non-request type, fails this request with API_INVALID_ANSWER instead of
            // reaching the event thread.
            logger.log(Level.SEVERE, "request " + request + " failed", e);
            complete(request, new TimException(ResultCode.API_INVALID_ANSWER, e.toString()), null);
        } finally {
            // A request that no state kept and nothing answered had nothing to do: it ends well.
            if (request != running && request != pending && !request.isCompleted()) {
                complete(request, null, null);
            }
            incoming = outer;
        }
    }

    /** Handles a message from the terminal: a status notification or the response awaited. */
    public void processMessage(final XmlNode message) {
        try {
            // Notifications only update the terminal's status: no state event is raised and the
            // outstanding sequence number is untouched. An unknown status name makes valueOf
            // throw, which ends in eventFailed.
            if (message.getName().equals("sixml:Notification")) {
                Notification notification = new Notification(message);
                if ("StatusChange".equals(notification.getFunction()) && notification.getTransactionStatus() != null) {
                    terminal.updateStatus(null, TransactionStatus.valueOf(notification.getTransactionStatus()));
                }
                return;
            }
            if (!message.getName().equals("sixml:Response")) {
                logger.warning("unknown message " + message.getName());
                return;
            }
            Response_Command response = new Response_Command(message);
            // Example: with request #7 outstanding, a late response #6 to a request that already
            // timed out is logged and dropped, and the timer keeps running.
            if (outstandingSequenceNumber == null || !outstandingSequenceNumber.equals(response.getSequenceNumber())) {
                logger.warning("response " + response.getFunction() + " #" + response.getSequenceNumber() + " answers no outstanding request");
                return;
            }
            // The timer is disarmed and the outstanding number cleared before the event, so an
            // action that sends the next request can record its own number and arm a new timer.
            backend.disarmTimeout();
            outstandingSequenceNumber = null;
            lastResponse = response;
            // With its response the terminal has finished working on the request.
            terminal.updateStatus(null, TransactionStatus.IDLE);
            // A missing ResultCode counts as success, as does 0; any other value raises the error
            // event, whose action reads the code from lastResponse.
            if (response.getResultCode() == null || response.getResultCode() == 0) {
                eventResponseRequest();
            } else {
                eventResponseError();
            }
        } catch (Exception e) {
            // Exceptions from parsing or from the actions run by the event (for example an unknown
            // enum name in valueOf) fail both the running and the pending request.
            eventFailed(e);
        }
    }

    /** The connection is made: the terminal is connected, not yet logged in. */
    @Override
    public void eventConnected() throws Exception {
        // The status is updated before the state handles the event.
        terminal.updateStatus(ConnectionStatus.LOGGED_OUT, null);
        super.eventConnected();
    }

    /** An event could not be handled (e.g. an unreadable response): the requests waiting fail. */
    public void eventFailed(Exception e) {
        logger.log(Level.SEVERE, "event failed", e);
        failAll(new TimException(ResultCode.API_INVALID_ANSWER, e.toString()));
    }

    // ending requests

    private void complete(TerminalRequest request, TimException exception, Object response) {
        // When request.complete returns false nothing else happens: the slots keep their
        // references and no listener is called.
        if (request == null || !request.complete(exception, response)) {
            return;
        }
        if (request == running) {
            running = null;
        }
        if (request == pending) {
            pending = null;
        }
        // The slots are cleared before this check, so sync requests also free running and pending;
        // only the listener calls are skipped.
        if (request.isSync()) {
            return;
        }
        TimEvent event = new TimEvent(terminal, request.getType(), exception);
        // Each listener runs in its own try, so a RuntimeException from one is logged and the
        // others are still called. Logout, disconnect and cancel fall to default and reach no
        // listener.
        for (DefaultTerminalListener listener : terminal.getListeners()) {
            try {
                switch (request.getType()) {
                    case TRANSACTION: listener.transactionCompleted(event, (TransactionResponse) response); break;
                    case BALANCE: listener.balanceCompleted(event, (BalanceResponse) response); break;
                    case RECEIPT_REQUEST: listener.receiptRequestCompleted(event, (ReceiptRequestResponse) response); break;
                    case OPEN_DIALOG_MODE: listener.openDialogModeCompleted(event); break;
                    case SHOW_DIALOG: listener.showDialogCompleted(event, (ShowDialogResponse) response); break;
                    case CLOSE_DIALOG_MODE: listener.closeDialogModeCompleted(event); break;
                    default: break;
                }
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "listener failed", e);
            }
        }
    }

    /**
     * running is cleared first and the request passed on from the local variable. Receipts go to
     * the listeners before the completion callback, and only on success with at least one receipt.
     */
    private void completeRunning(TimException exception, Object response, PrintData printData) {
        TerminalRequest request = running;
        running = null;
        if (exception == null && printData != null && !printData.getReceipts().isEmpty()) {
            for (DefaultTerminalListener listener : terminal.getListeners()) {
                try {
                    listener.printReceipts(terminal, printData);
                } catch (RuntimeException e) {
                    logger.log(Level.WARNING, "listener failed", e);
                }
            }
        }
        complete(request, exception, response);
    }

    /** The running request, or else the pending one, fails. */
    private void failTarget(TimException exception) {
        // Only one request ends: the running one if there is one, so a pending request behind it
        // stays kept.
        pendingCancel = false;
        autoLogout = false;
        complete(running != null ? running : pending, exception, null);
    }

    /** Running and pending requests fail. */
    private void failAll(TimException exception) {
        pendingCancel = false;
        autoLogout = false;
        complete(running, exception, null);
        complete(pending, exception, null);
    }

    private void send(Request_Command request) {
        // processMessage accepts only a response carrying this number; a second send before that
        // response replaces it, so only the latest request's response is awaited.
        long sequenceNumber = backend.nextSequenceNumber();
        request.setSequenceNumber(sequenceNumber);
        outstandingSequenceNumber = sequenceNumber;
        backend.send(request);
    }

    /**
     * When an action runs outside raise, incoming is null and the running request is left
     * unchanged.
     */
    private void takeIncoming() {
        if (incoming != null) {
            running = incoming;
        }
    }

    /**
     * Only reached on the error path, where processMessage has checked that the ResultCode is
     * present and non-zero.
     */
    private TimException errorOf(Response_Command response) {
        return new TimException(ResultCode.fromCode(response.getResultCode()), response.getErrorMessage());
    }

    private void dispatchShift(boolean activate, TimException exception) {
        // Activation and deactivation are never held in a request slot, so listeners learn their
        // outcome only here: success gets a new response object, failure gets null plus the
        // exception in the event.
        TimEvent event = new TimEvent(terminal, activate ? RequestType.ACTIVATE : RequestType.DEACTIVATE, exception);
        for (DefaultTerminalListener listener : terminal.getListeners()) {
            try {
                if (activate) {
                    listener.activateCompleted(event, exception == null ? new ActivateResponse() : null);
                } else {
                    listener.deactivateCompleted(event, exception == null ? new DeactivateResponse() : null);
                }
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "listener failed", e);
            }
        }
    }

    // conditions

    @Override
    public boolean conditionHasPendingEvent() {
        return pending != null;
    }

    @Override
    public boolean conditionIsAutoShiftManagement() {
        return settings().isAutoShiftManagement();
    }

    @Override
    public boolean conditionIsAutoCommit() {
        return settings().isAutoCommit();
    }

    @Override
    public boolean conditionIsEnabledAutoLogout() {
        return autoLogout;
    }

    // actions on the requests

    @Override
    public void actionSetPendingEvent() {
        // Only one request is kept: a second call replaces the earlier pending request without
        // ending it.
        if (incoming != null) {
            pending = incoming;
        }
    }

    @Override
    public void actionClearPendingEvent() {
        pending = null;
    }

    @Override
    public void actionProcessPendingEvent() {
        // The request is raised while still referenced by pending, so raise's final check does not
        // end it. pending is cleared only by actionClearPendingEvent or by complete.
        TerminalRequest request = pending;
        if (request == null) {
            return;
        }
        // A cancel that arrived while the request waited ends it with USER_CANCEL instead of
        // sending it to the terminal.
        if (pendingCancel) {
            pendingCancel = false;
            complete(request, new TimException(ResultCode.USER_CANCEL), null);
            return;
        }
        raise(request);
    }

    @Override
    public void actionSetPendingCancel() {
        // A cancel with nothing pending is not remembered.
        if (pending != null) {
            pendingCancel = true;
        }
    }

    @Override
    public void actionClearPendingCancel() {
        pendingCancel = false;
    }

    @Override
    public void actionErrorRequestInProgress() {
        // complete ignores a null request, so outside raise this call does nothing.
        complete(incoming, new TimException(ResultCode.API_REQUEST_IN_PROGRESS), null);
    }

    @Override
    public void actionErrorNotAllowed() {
        complete(incoming, new TimException(ResultCode.NOT_ALLOWED, "no auto shift management"), null);
    }

    @Override
    public void actionErrorTimeout() {
        // Clearing the number makes a response that arrives after the timeout be dropped by
        // processMessage.
        outstandingSequenceNumber = null;
        terminal.updateStatus(null, TransactionStatus.IDLE);
        failTarget(new TimException(ResultCode.API_TIMEOUT));
    }

    @Override
    public void actionErrorConnectionLost() {
        terminal.updateStatus(ConnectionStatus.DISCONNECTED, TransactionStatus.IDLE);
        failAll(new TimException(ResultCode.API_CONNECTION_LOST));
    }

    @Override
    public void actionErrorConnectFailed() {
        terminal.updateStatus(ConnectionStatus.DISCONNECTED, null);
        failAll(new TimException(ResultCode.API_CONNECT_FAIL_TERMINAL,
                settings().getConnectionIPString() + ":" + settings().getConnectionIPPort()));
    }

    @Override
    public void actionSendErrorResponseDisconnect() {
        failAll(new TimException(ResultCode.API_DISCONNECTED));
    }

    @Override
    public void actionArmTimeoutRequest() {
        // The setting is in seconds and the backend takes milliseconds: 30 becomes 30000.
        backend.armTimeout(settings().getRequestTimeout() * 1000L);
    }

    // actions towards the terminal

    @Override
    public void actionConnect() {
        backend.connect(settings().getConnectionIPString(), settings().getConnectionIPPort());
    }

    @Override
    public void actionDisconnect() {
        // Only the connection state is reset here; failing the running and pending requests is
        // left to actionSendErrorResponseDisconnect.
        backend.disconnect();
        outstandingSequenceNumber = null;
        pendingCancel = false;
        autoLogout = false;
        terminal.updateStatus(ConnectionStatus.DISCONNECTED, TransactionStatus.IDLE);
    }

    @Override
    public void actionLogin() {
        Request_Login request = new Request_Login();
        request.setPosId(terminal.getPosId());
        request.setIntegratorId(settings().getIntegratorId());
        // Guide names are joined with single spaces and no leading space: two guides give "A B"
        // for names A and B.
        StringBuilder guides = new StringBuilder();
        for (Guides guide : settings().getGuides()) {
            guides.append(guides.length() > 0 ? " " : "").append(guide.name());
        }
        request.setGuides(guides.toString());
        // Each API print option becomes a protocol print option built from the recipient and
        // format names and the width widened to long.
        for (PrintOption option : terminal.getPrintOptions()) {
            request.getPrintOptions().add(new com.velneria.timapi.protocol.sixml.PrintOption(
                    option.getRecipient().name(), option.getPrintFormat().name(), (long) option.getPrintWidth()));
        }
        send(request);
    }

    @Override
    public void actionActivate() {
        Request_Activate request = new Request_Activate();
        request.setUserId((long) terminal.getUserId());
        send(request);
    }

    @Override
    public void actionDeactivate() {
        send(new Request_Command("Admin", "Deactivate"));
    }

    @Override
    public void actionEnableAutoLogout() {
        takeIncoming();
        autoLogout = true;
    }

    @Override
    public void actionLogout() {
        takeIncoming();
        autoLogout = false;
        send(new Request_Command("Admin", "Logout"));
    }

    @Override
    public void actionTransaction() {
        takeIncoming();
        // Precondition: incoming, or else the request already running, carries a TransactionSpec.
        // Without either, the null access throws and raise or processMessage fails the request.
        TransactionSpec spec = (TransactionSpec) running.getData();
        TransactionRequest data = spec.getRequest();
        Request_Transaction request = new Request_Transaction();
        request.setTransactionType(spec.getType().name());
        // The amount is optional; when it is given, its currency is sent by enum name.
        if (data.getAmount() != null) {
            request.setAmount(data.getAmount().getAmount());
            request.setCurrency(data.getAmount().getCurrency().name());
        }
        TransactionData transactionData = terminal.getTransactionData();
        // The transaction sequence counter is sent only when the terminal has transaction data
        // that holds one.
        if (transactionData != null && transactionData.getTransSeq() != null) {
            request.setTrxSeqCnt(transactionData.getTransSeq());
        }
        request.setCommitTimeout((long) settings().getCommitTimeout());
        if (data.getMerchantOptions() != null) {
            for (MerchantOption option : data.getMerchantOptions()) {
                request.addMerchantOption(option.getType().name(), option.getValue());
            }
        }
        // Cleared before sending, so a commit response cannot pick up a transaction from an
        // earlier request.
        keptTransaction = null;
        send(request);
    }

    @Override
    public void actionCommit() {
        // There is no takeIncoming here: the transaction request stays running until the commit
        // response completes it.
        send(new Request_Command("FinTransaction", "Commit"));
    }

    @Override
    public void actionBalance() {
        takeIncoming();
        send(new Request_Command("Admin", "Balance"));
    }

    @Override
    public void actionReceiptRequest() {
        takeIncoming();
        Request_ReceiptRequest request = new Request_ReceiptRequest();
        request.setReceiptRequestType(((ReceiptRequestType) running.getData()).name());
        send(request);
    }

    @Override
    public void actionOpenDialogMode() {
        takeIncoming();
        send(new Request_Command("Dialog", "OpenDialogMode"));
    }

    @Override
    public void actionShowDialog() {
        takeIncoming();
        Request_ShowDialog request = new Request_ShowDialog();
        ShowDialogRequest data = (ShowDialogRequest) running.getData();
        if (data.getResourceId() != null) {
            request.setResourceId(data.getResourceId().name());
        }
        send(request);
    }

    @Override
    public void actionCloseDialogMode() {
        takeIncoming();
        send(new Request_Command("Dialog", "CloseDialogMode"));
    }

    @Override
    public void actionCancel() {
        // Sent as a notification directly through the backend rather than through send, so no
        // sequence number is recorded and the running request still awaits its own response.
        backend.send(new Notification("Admin", "Cancel"));
    }

    // actions on the responses

    @Override
    public void actionProcessResponseError() {
        TimException exception = errorOf(lastResponse);
        // A failed activation or deactivation is reported to the listeners here, because neither
        // sits in a slot; the running or pending request then fails with the same exception.
        if ("Activate".equals(lastResponse.getFunction()) || "Deactivate".equals(lastResponse.getFunction())) {
            dispatchShift("Activate".equals(lastResponse.getFunction()), exception);
        }
        failTarget(exception);
    }

    @Override
    public void actionProcessResponseLogin() {
        terminal.setTerminalId(lastResponse.getTerminalId());
        terminal.updateStatus(ConnectionStatus.LOGGED_IN, null);
    }

    @Override
    public void actionProcessResponseActivate() {
        dispatchShift(true, null);
    }

    @Override
    public void actionProcessResponseDeactivate() {
        dispatchShift(false, null);
    }

    @Override
    public void actionProcessResponseLogout() {
        terminal.updateStatus(ConnectionStatus.LOGGED_OUT, null);
        // A logout that is neither running nor incoming leaves running null, and complete then
        // does nothing.
        completeRunning(null, null, null);
    }

    @Override
    public void actionProcessResponseTransaction() {
        TransactionSpec spec = (TransactionSpec) running.getData();
        keptTransaction = toTransactionResponse(lastResponse, spec.getType());
        // With auto commit, the transaction is only kept here and the later commit response
        // completes the request; without it, the request ends now with the receipts printed.
        if (!conditionIsAutoCommit()) {
            completeRunning(null, keptTransaction, keptTransaction.getPrintData());
        }
    }

    @Override
    public void actionProcessResponseCommit() {
        // If no transaction was kept, the request completes with a null response and no receipts.
        completeRunning(null, keptTransaction, keptTransaction != null ? keptTransaction.getPrintData() : null);
    }

    @Override
    public void actionProcessResponseBalance() {
        // toPrintData never returns null, so the response always carries print data, possibly with
        // no receipts, in which case nothing is printed.
        PrintData printData = toPrintData(lastResponse.getPrintData());
        completeRunning(null, new BalanceResponse(printData), printData);
    }

    @Override
    public void actionProcessResponseReceiptRequest() {
        PrintData printData = toPrintData(lastResponse.getPrintData());
        completeRunning(null, new ReceiptRequestResponse(printData), printData);
    }

    @Override
    public void actionProcessResponseDialog() {
        Object response = null;
        // Only a show-dialog request gets a response object; open and close dialog mode complete
        // with null.
        if (running != null && running.getType() == RequestType.SHOW_DIALOG) {
            response = new ShowDialogResponse(
                    lastResponse.getReason() != null ? Reason.valueOf(lastResponse.getReason()) : null,
                    toCardData(lastResponse.getCardData()));
        }
        completeRunning(null, response, null);
    }

    @Override
    public void actionProcessResponseQueryLoyalty() {
        // The running request completes with no response data and no receipts.
        completeRunning(null, null, null);
    }

    // conversion of the responses

    private TransactionResponse toTransactionResponse(Response_Command response, TransactionType requested) {
        // The response's own type wins and the requested type is the fallback. The amount needs
        // both attributes: Amount 1250 with no Currency gives a null amount.
        TransactionType type = response.getTransactionType() != null
                ? TransactionType.valueOf(response.getTransactionType()) : requested;
        Amount amount = null;
        if (response.getAmount() != null && response.getCurrency() != null) {
            amount = new Amount((long) response.getAmount(), Currency.valueOf(response.getCurrency()));
        }
        TransactionInformation information = null;
        com.velneria.timapi.protocol.sixml.TransactionInformation wire = response.getTransactionInformation();
        if (wire != null) {
            // A missing TrxSeqCnt is reported as 0; missing entry mode or verification become
            // null.
            information = new TransactionInformation(
                    wire.getTrxSeqCnt() != null ? wire.getTrxSeqCnt() : 0,
                    wire.getTimeStamp(),
                    wire.getAuthCode(),
                    wire.getPosEntryMode() != null ? PosEntryMode.valueOf(wire.getPosEntryMode()) : null,
                    wire.getCvm() != null ? Cvm.valueOf(wire.getCvm()) : null);
        }
        return new TransactionResponse(type, amount, information, toCardData(response.getCardData()),
                toPrintData(response.getPrintData()));
    }

    private static CardData toCardData(com.velneria.timapi.protocol.sixml.CardData wire) {
        if (wire == null) {
            return null;
        }
        List<CardTrackData> tracks = null;
        // An empty track list gives null tracks, not an empty list. A missing track number or key
        // index becomes 0.
        if (!wire.getCardTrackDatas().isEmpty()) {
            tracks = new ArrayList<CardTrackData>();
            for (com.velneria.timapi.protocol.sixml.CardTrackData track : wire.getCardTrackDatas()) {
                tracks.add(new CardTrackData(track.getTrackNum() != null ? track.getTrackNum().byteValue() : 0,
                        fromHex(track.getData())));
            }
        }
        return new CardData(wire.getBrandName(), wire.getTenderName(), wire.getCardNumberPrintableCardholder(),
                wire.getCardNumberEncKeyIndex() != null ? wire.getCardNumberEncKeyIndex().intValue() : 0, tracks);
    }

    private static PrintData toPrintData(com.velneria.timapi.protocol.sixml.PrintData wire) {
        List<Receipt> receipts = new ArrayList<Receipt>();
        if (wire != null) {
            // Texts and recipients are paired by index, so recipients needs at least as many
            // entries as texts. With no print data the list is simply empty.
            for (int i = 0; i < wire.getTexts().size(); i++) {
                receipts.add(new Receipt(Recipient.valueOf(wire.getRecipients().get(i)), wire.getTexts().get(i)));
            }
        }
        return new PrintData(receipts);
    }

    private static byte[] fromHex(String hex) {
        // Null becomes an empty array, and surrounding whitespace is trimmed. "0A1f" gives {10,
        // 31}, while an odd length such as "ABC" throws, which during a response ends in
        // eventFailed.
        String digits = hex == null ? "" : hex.trim();
        if (digits.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
