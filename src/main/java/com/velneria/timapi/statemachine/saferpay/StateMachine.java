/*
 * Runs one payment backend's request cycle as the context behind AbstractContext's state machine.
 * Callers store a request template through the setters. The matching action method stamps a fresh
 * request header and sends it through the backend. Once the reply JSON is stored with
 * setLastReceivedMessage, a process-response action parses it into storedTransaction and
 * storedPaymentMeans. The check and notify actions read that stored pair to report results to the
 * backend, so the send, store-reply and process steps must come first. One TimerTask on the
 * backend's shared timer turns a missing reply or commit into eventTimeout.
 */
package com.velneria.timapi.statemachine.saferpay;

import com.velneria.timapi.BalanceResponse;
import com.velneria.timapi.Counters;
import com.velneria.timapi.PrintData;
import com.velneria.timapi.Terminal;
import com.velneria.timapi.TimException;
import com.velneria.timapi.TimeDate;
import com.velneria.timapi.TransactionResponse;
import com.velneria.timapi.backends.Backend;
import com.velneria.timapi.backends.BackendSaferpay;
import com.velneria.timapi.constants.CounterType;
import com.velneria.timapi.constants.ReceiptType;
import com.velneria.timapi.constants.Recipient;
import com.velneria.timapi.constants.RequestType;
import com.velneria.timapi.constants.ResultCode;
import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.constants.saferpay.CaptureStatus;
import com.velneria.timapi.protocol.constants.saferpay.ErrorName;
import com.velneria.timapi.protocol.constants.saferpay.HttpPostCode;
import com.velneria.timapi.protocol.constants.saferpay.Status;
import com.velneria.timapi.protocol.saferpay.PaymentMeans;
import com.velneria.timapi.protocol.saferpay.Request_AcquireTransaction;
import com.velneria.timapi.protocol.saferpay.Request_AuthorizeDirect;
import com.velneria.timapi.protocol.saferpay.Request_AuthorizeReferenced;
import com.velneria.timapi.protocol.saferpay.Request_BatchClose;
import com.velneria.timapi.protocol.saferpay.Request_Cancel;
import com.velneria.timapi.protocol.saferpay.Request_Capture;
import com.velneria.timapi.protocol.saferpay.Request_Inquire;
import com.velneria.timapi.protocol.saferpay.Request_InsertAlias;
import com.velneria.timapi.protocol.saferpay.Request_Refund;
import com.velneria.timapi.protocol.saferpay.Request_RefundDirect;
import com.velneria.timapi.protocol.saferpay.Response_AcquireTransaction;
import com.velneria.timapi.protocol.saferpay.Response_AuthorizeDirect;
import com.velneria.timapi.protocol.saferpay.Response_AuthorizeReferenced;
import com.velneria.timapi.protocol.saferpay.Response_BatchClose;
import com.velneria.timapi.protocol.saferpay.Response_Cancel;
import com.velneria.timapi.protocol.saferpay.Response_Capture;
import com.velneria.timapi.protocol.saferpay.Response_Error;
import com.velneria.timapi.protocol.saferpay.Response_Inquire;
import com.velneria.timapi.protocol.saferpay.Response_InsertAlias;
import com.velneria.timapi.protocol.saferpay.Response_Refund;
import com.velneria.timapi.protocol.saferpay.Response_RefundDirect;
import com.velneria.timapi.protocol.saferpay.Transaction;
import com.velneria.timapi.protocol.saferpay.TransactionReference;
import com.velneria.timapi.statemachine.saferpay.states.ErrorState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the per-request context and implements AbstractContext's condition and action hooks for
 * this backend. Results and errors flow back through the backend's notify and failRunningRequest
 * calls rather than through return values.
 */
public class StateMachine extends AbstractContext {
    
    // embedded classes
    
    private class TaskTimeout extends TimerTask {

        /**
         * Runs on the shared timer's thread, not on the thread that armed it, so anything it
         * touches is shared with the caller's thread.
         */
        @Override
        public void run() {
            // Clears taskTimeout before dispatching, so the context stops pointing at this
            // finished task. A timer armed again while eventTimeout runs then replaces an empty
            // field instead of one that later gets cancelled by mistake.
            cancelTaskTimeout();
            
            try {
                // Delivers the timeout as an event to the state machine; the current state decides
                // what the timeout means.
                eventTimeout();
            }
            catch (Exception e) {
                // Catching here keeps the exception out of the shared timer, which other tasks
                // also use; the failure is only logged at this point.
                logger.log(Level.SEVERE, "Exception while running TaskTimer", e);
                // Puts the machine into ErrorState so it does not stay in a state that is still
                // waiting for a reply that will never arrive.
                setState (new ErrorState(StateMachine.this));
            }
        }
    }
    
    // class constants
    
    public static final String CLASS_NAME = StateMachine.class.getCanonicalName();
    
    // instance variables
    
    private final BackendSaferpay backend;
    
    // state machine context
    
    private Request_AuthorizeDirect requestAuthorizeDirect = null;
    /**
     * Each request template below is set by a caller before its action runs; the action only adds
     * the header, so a template that was never set reaches the action as null.
     */
    private Request_AuthorizeReferenced requestAuthorizeReferenced = null;
    private Request_RefundDirect requestRefundDirect = null;
    private Request_Refund requestRefund = null;
    private Request_InsertAlias requestInsertAlias = null;
    private Request_Capture requestCapture = null;
    /**
     * Reference given to actionTransactionLookup; it may carry a transaction id or another
     * reference form, and that method picks the request type from it.
     */
    private String lookupTransactionReference = null;
    /**
     * Filled by every process-response action that parses a transaction; capture, cancel, the
     * capturable/cancelable checks and the completion notice all read it.
     */
    private Transaction storedTransaction = null;
    private PaymentMeans storedPaymentMeans = null;
    /**
     * The raw JSON of the most recent reply; it must be set before any actionProcessResponse*
     * runs, because each of them parses only this field.
     */
    private JsonNode lastReceivedMessage = null;
    /**
     * At most one timeout is armed at a time; each arm action cancels the previous task before
     * scheduling a new one.
     */
    private TimerTask taskTimeout = null;

    
    // constructors and initializers
    
    public StateMachine (final BackendSaferpay backend) {
        // Every action dereferences backend, so a null value is rejected at construction instead
        // of failing later inside a state transition.
        if (backend == null) throw new IllegalArgumentException();
        this.backend = backend;
        // Builds the logger name by removing the first Terminal.LOGGER_NAME.length() characters of
        // this package name and appending the remainder to the terminal's logger name. Log output
        // for this machine therefore nests under the owning terminal's logger; a package name
        // shorter than LOGGER_NAME makes substring throw.
        this.logger = Logger.getLogger(backend.getTerminal().getLoggerName() + getClass().getPackage().getName().substring(Terminal.LOGGER_NAME.length()));
        logger.entering(CLASS_NAME, "<constructor>");
        logger.exiting(CLASS_NAME, "<constructor>");
    }

    /**
     * Call when the machine is discarded, so a pending timeout cannot later fire eventTimeout on
     * it.
     */
    public void dispose() {
        logger.entering(CLASS_NAME, "dispose");
        cancelTaskTimeout();
        logger.exiting(CLASS_NAME, "dispose");
    }
    
    // getters and setters
    
    public BackendSaferpay getBackend() {
        return backend;
    }

    public Request_AuthorizeDirect getRequestAuthorizeDirect() {
        return requestAuthorizeDirect;
    }

    public void setRequestAuthorizeDirect (final Request_AuthorizeDirect requestAuthorizeDirect) {
        this.requestAuthorizeDirect = requestAuthorizeDirect;
    }

    public Request_AuthorizeReferenced getRequestAuthorizeReferenced() {
        return requestAuthorizeReferenced;
    }

    public void setRequestAuthorizeReferenced (final Request_AuthorizeReferenced requestAuthorizeReferenced) {
        this.requestAuthorizeReferenced = requestAuthorizeReferenced;
    }

    public Request_RefundDirect getRequestRefundDirect() {
        return requestRefundDirect;
    }

    public void setRequestRefundDirect (final Request_RefundDirect requestRefundDirect) {
        this.requestRefundDirect = requestRefundDirect;
    }
    
    public Request_Refund getRequestRefund() {
        return requestRefund;
    }

    public void setRequestRefund (final Request_Refund requestRefund) {
        this.requestRefund = requestRefund;
    }
    
    public Request_InsertAlias getRequestInsertAlias() {
        return requestInsertAlias;
    }

    public void setRequestInsertAlias (final Request_InsertAlias requestInsertAlias) {
        this.requestInsertAlias = requestInsertAlias;
    }
    
    public Request_Capture getRequestCapture() {
        return requestCapture;
    }

    public void setRequestCapture (final Request_Capture requestCapture) {
        this.requestCapture = requestCapture;
    }

    public String getLookupTransactionReference() {
        return lookupTransactionReference;
    }

    /**
     * The parameter is stored unchanged as the lookup reference, whatever form it has;
     * actionTransactionLookup interprets it later.
     */
    public void setLookupTransactionReference (final String transactionId) {
        this.lookupTransactionReference = transactionId;
    }

    public JsonNode getLastReceivedMessage() {
        return lastReceivedMessage;
    }

    public void setLastReceivedMessage (final JsonNode lastReceivedMessage) {
        this.lastReceivedMessage = lastReceivedMessage;
    }

    // conditions

    @Override public boolean conditionIsEnabledAutoCommit() {
        // Reads the terminal setting on every call, so a change to auto-commit applies from the
        // next check onward.
        return backend.getTerminal().getSettings().isAutoCommit();
    }

    // actions
    
    @Override public void actionClearStoredData() throws Exception {
        // Resets every request template, the lookup reference, the parsed reply data and the last
        // message, so nothing from one request leaks into the next. taskTimeout is not touched
        // here; a pending timeout stays armed.
        requestAuthorizeDirect = null;
        requestAuthorizeReferenced = null;
        requestRefundDirect = null;
        requestRefund = null;
        requestCapture = null;
        requestInsertAlias = null;
        lookupTransactionReference = null;
        storedTransaction = null;
        storedPaymentMeans = null;
        lastReceivedMessage = null;
    }
    
    /**
     * Sends the stored authorize-direct template, which must have been set beforehand.
     */
    @Override public void actionAuthorizeDirect() throws Exception {
        logger.entering(CLASS_NAME, "actionAuthorizeDirect");
        Request_AuthorizeDirect request = requestAuthorizeDirect;
        // The header is rebuilt on every send, replacing any header already present in the
        // template.
        request.setRequestHeader (ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        // Each send consumes the backend's next sequence number as a decimal request id; for
        // example, sequence number 42 becomes "42". Every other send action below follows the same
        // pattern.
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        // Retry indicator 0 marks a first attempt; no path in this class resends with a higher
        // value.
        request.getRequestHeader().setRetryIndicator(0);
        backend.sendRequest (HttpPostCode.AUTHORIZE_DIRECT, request);
        logger.exiting(CLASS_NAME, "actionAuthorizeDirect");
    }

    /**
     * No request is sent for this action by this machine; it returns without effect.
     */
    @Override public void actionAuthorize() throws Exception {
    }

    /**
     * Likewise without effect here.
     */
    @Override public void actionInitialize() throws Exception {
    }

    @Override public void actionAuthorizeReferenced() throws Exception {
        logger.entering(CLASS_NAME, "actionAuthorizeReferenced");
        Request_AuthorizeReferenced request = requestAuthorizeReferenced;
        request.setRequestHeader (ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        request.getRequestHeader().setRetryIndicator(0);
        backend.sendRequest (HttpPostCode.AUTHORIZE_REFERENCED, request);
        logger.exiting(CLASS_NAME, "actionAuthorizeReferenced");
    }

    @Override public void actionRefundDirect() throws Exception {
        logger.entering(CLASS_NAME, "actionRefundDirect");
        Request_RefundDirect request = requestRefundDirect;
        request.setRequestHeader (ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        request.getRequestHeader().setRetryIndicator(0);
        backend.sendRequest (HttpPostCode.REFUND_DIRECT, request);
        logger.exiting(CLASS_NAME, "actionRefundDirect");
    }

    @Override public void actionRefund() throws Exception {
        logger.entering(CLASS_NAME, "actionRefund");
        Request_Refund request = requestRefund;
        request.setRequestHeader (ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        request.getRequestHeader().setRetryIndicator(0);
        backend.sendRequest (HttpPostCode.REFUND, request);
        logger.exiting(CLASS_NAME, "actionRefund");
    }

    /**
     * Sends a capture for the transaction that was stored by an earlier process-response step.
     */
    @Override public void actionCapture() throws Exception {
        logger.entering(CLASS_NAME, "actionCapture");
        Request_Capture request = requestCapture;
        // Without a caller template, an empty capture request is sent, so no amount is set on it.
        if (request == null) request = new Request_Capture();
        
        TransactionReference transactionReference = new TransactionReference();
        // The transaction id always comes from storedTransaction, even when a template was
        // supplied, so a lookup or authorization must have stored a transaction first.
        transactionReference.setTransactionId(storedTransaction.getId());
        request.setTransactionReference(transactionReference);
        
        request.setRequestHeader (ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        request.getRequestHeader().setRetryIndicator(0);
        backend.sendRequest (HttpPostCode.CAPTURE, request);
        logger.exiting(CLASS_NAME, "actionCapture");
    }

    /**
     * Cancels the stored transaction by id, using a new request each time instead of a caller
     * template.
     */
    @Override public void actionCancel() throws Exception {
        logger.entering(CLASS_NAME, "actionCancel");
        
        // Refuses to send a cancel that has no transaction id to reference.
        if (storedTransaction.getId() == null) throw new IllegalArgumentException("no referenced transaction found");
        
        Request_Cancel request = new Request_Cancel();
        TransactionReference transactionReference = new TransactionReference();
        transactionReference.setTransactionId(storedTransaction.getId());
        request.setTransactionReference(transactionReference);
                
        request.setRequestHeader (ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        request.getRequestHeader().setRetryIndicator(0);
        backend.sendRequest (HttpPostCode.CANCEL, request);
        
        logger.exiting(CLASS_NAME, "actionCancel");
    }

    @Override public void actionInsertAlias() throws Exception {
        logger.entering(CLASS_NAME, "actionInsertAlias");
        Request_InsertAlias request = requestInsertAlias;
        request.setRequestHeader (ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        request.getRequestHeader().setRetryIndicator(0);
        backend.sendRequest (HttpPostCode.INSERT_ALIAS, request);
        logger.exiting(CLASS_NAME, "actionInsertAlias");
    }

    @Override public void actionBatchClose() throws Exception {
        logger.entering(CLASS_NAME, "actionBatchClose");
        final Request_BatchClose request = new Request_BatchClose();
        // The configured terminal id is a string setting parsed to long; a non-numeric setting
        // throws NumberFormatException before anything is sent.
        request.setTerminalId(Long.parseLong(backend.getTerminal().getSettings().getSaferpayTerminalId()));
        request.setRequestHeader (ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
        request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
        request.getRequestHeader().setRetryIndicator(0);
        backend.sendRequest (HttpPostCode.BATCH_CLOSE, request);
        logger.exiting(CLASS_NAME, "actionBatchClose");
    }

    @Override public void actionTransactionLookup() throws Exception {
        logger.entering(CLASS_NAME, "actionTransactionLookup");
        
        final String transactionReference = lookupTransactionReference;
        
        // A missing reference fails before any request is built.
        if (transactionReference == null) throw new IllegalArgumentException("no valid transaction reference given");
            
        // The converter decides how the reference string is understood; a transaction id in its
        // result selects the inquire path below.
        final TransactionReference tr = ConvertTimApi2Saferpay.createTransactionReference(transactionReference);
        
        // A reference that carries a transaction id is looked up with an inquire request.
        if (tr.getTransactionId() != null) { // TxId
            
            Request_Inquire request = new Request_Inquire();
            request.setTerminalId (Long.parseLong(backend.getTerminal().getSettings().getSaferpayTerminalId()));
            request.setTransactionReference(tr);
            request.setRequestHeader (ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
            request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
            request.getRequestHeader().setRetryIndicator(0);
            backend.sendRequest (HttpPostCode.INQUIRE, request);
        }
        else {
            // Otherwise the raw reference string is sent unchanged in an acquire-transaction
            // request; actionProcessResponseTransactionLookup accepts either kind of reply.
            Request_AcquireTransaction request = new Request_AcquireTransaction();
            request.setTerminalId (Long.parseLong(backend.getTerminal().getSettings().getSaferpayTerminalId()));
            request.setSixTransactionReference(lookupTransactionReference);
            request.setRequestHeader (ConvertTimApi2Saferpay.createRequestHeader(backend.getTerminal()));
            request.getRequestHeader().setRequestId(String.format("%d", backend.consumeNextSequenceNumber()));
            request.getRequestHeader().setRetryIndicator(0);
            backend.sendRequest (HttpPostCode.ACQUIRE_TRANSACTION, request);
        }
        
        logger.exiting(CLASS_NAME, "actionTransactionLookup");
    }

    @Override public void actionProcessResponseInitialize() throws Exception {
    }

    @Override public void actionProcessResponseAuthorize() throws Exception {
    }

    /**
     * Parses an authorize-direct reply into the stored transaction and payment means that later
     * check and notify actions read.
     */
    @Override public void actionProcessResponseAuthorizeDirect() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseAuthorizeDirect");
        try {
            // The response constructor parses lastReceivedMessage, so the message must have been
            // stored before this action runs.
            Response_AuthorizeDirect response = new Response_AuthorizeDirect (this.lastReceivedMessage);
            storedTransaction = response.getTransaction();
            storedPaymentMeans = response.getPaymentMeans();
        } catch (Throwable t) {
            // Any parse failure fails the running request as an invalid answer, and the original
            // throwable is rethrown so the state machine sees the failure too. The refund, cancel,
            // alias, batch-close and lookup handlers below follow the same pattern.
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseAuthorizeDirect: exception", t);
            throw t; 
        }
        logger.exiting(CLASS_NAME, "actionProcessResponseAuthorizeDirect");
    }

    /**
     * Same parsing as authorize direct, using the referenced-authorization reply type.
     */
    @Override public void actionProcessResponseAuthorizeReferenced() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseAuthorizeReferenced");
        try {
            Response_AuthorizeReferenced response = new Response_AuthorizeReferenced (this.lastReceivedMessage);
            storedTransaction = response.getTransaction();
            storedPaymentMeans = response.getPaymentMeans();
        } catch (Throwable t) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseAuthorizeReferenced: exception", t);
            throw t; 
        }
        logger.exiting(CLASS_NAME, "actionProcessResponseAuthorizeReferenced");
    }

    /**
     * Stores the transaction and payment means from a direct-refund reply.
     */
    @Override public void actionProcessResponseRefundDirect() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseRefundDirect");
        try {
            Response_RefundDirect response = new Response_RefundDirect (this.lastReceivedMessage);
            storedTransaction = response.getTransaction();
            storedPaymentMeans = response.getPaymentMeans();
        } catch (Throwable t) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseRefundDirect: exception", t);
            throw t; 
        }
        logger.exiting(CLASS_NAME, "actionProcessResponseRefundDirect");
    }

    /**
     * Stores the transaction and payment means from a referenced-refund reply.
     */
    @Override public void actionProcessResponseRefund() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseRefund");
        try {
            Response_Refund response = new Response_Refund (this.lastReceivedMessage);
            storedTransaction = response.getTransaction();
            storedPaymentMeans = response.getPaymentMeans();
        } catch (Throwable t) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseRefund: exception", t);
            throw t; 
        }
        logger.exiting(CLASS_NAME, "actionProcessResponseRefund");
    }

    /**
     * Only checks the capture status; the stored transaction is not updated from this reply.
     */
    @Override public void actionProcessResponseCapture() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseCapture");
        try {
            Response_Capture response = new Response_Capture (this.lastReceivedMessage);
            // check status
            switch (CaptureStatus.withValue(response.getStatus())) {
                // Any status other than CAPTURED clears the lookup reference and throws a decline.
                default:
                    lookupTransactionReference = null;
                    throw new TimException(ResultCode.DECLINED_GENERIC);

                case CAPTURED:
                    // ok                    
            }
        } catch (Throwable t) {
            // A TimException thrown by the status check is passed on as it is, so a non-captured
            // status is reported as DECLINED_GENERIC. Any other failure, for example a parse
            // error, becomes API_INVALID_ANSWER.
            backend.failRunningRequest(t instanceof TimException ? (TimException) t : new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseCapture: exception", t);
            throw t; 
        }
        logger.exiting(CLASS_NAME, "actionProcessResponseCapture");
    }

    @Override public void actionProcessResponseCancel() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseCancel");
        try {
            Response_Cancel response = new Response_Cancel(this.lastReceivedMessage);
            // The same cancel reply is handled differently depending on which request started it.
            RequestType requestType = backend.getRunningRequest();
            
            // For a rollback, completion is reported at once, with no exception and no result.
            if (requestType == RequestType.ROLLBACK) {
                backend.notifyRollbackCompleted(null, null);
            }
            else {
                // For other requests, the cancel date is copied onto storedTransaction, which must
                // already be set, so a later completion notice and receipt carry it.
                storedTransaction.setDate(response.getDate());
            }
        } catch (Throwable t) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseCancel: exception", t);
            throw t; 
        }
        logger.exiting(CLASS_NAME, "actionProcessResponseCancel");
    }

    @Override public void actionProcessResponseInsertAlias() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseInsertAlias");
        String alias = null;
        try {
            Response_InsertAlias response = new Response_InsertAlias(this.lastReceivedMessage);
            // Only the alias id is kept from the reply; a reply without an alias throws here and
            // is reported as an invalid answer.
            alias = response.getAlias().getId();
        } catch (Throwable t) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseInsertAlias: exception", t);
            throw t; 
        }
        // Notifying outside the try means an exception raised by the notification is not reported
        // as an invalid answer.
        backend.notifyRequestAliasCompleted(null, alias);
        logger.exiting(CLASS_NAME, "actionProcessResponseInsertAlias");
    }

    @Override public void actionProcessResponseBatchClose() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseBatchClose");
        BalanceResponse balanceResponse = null; 
        try {
            // parsing validates the response
            Response_BatchClose response = new Response_BatchClose(this.lastReceivedMessage);
            
            // The balance receipt is stamped with the local time at parse time, not with a time
            // taken from the reply.
            TimeDate now = new TimeDate();

            // The receipt items come from the terminal id and that local time only; no field of
            // the parsed reply reaches the printout.
            PrintData printData = new PrintData (backend.getReceiptFormatterBalance().formatReceipt(backend.getTerminal(), ConvertSaferpay2TimApi.createReceiptItemsBalance(backend.getTerminalId(), now)), new ArrayList<>());
            // Balance counters are created with 0 and an empty list, so no per-brand totals are
            // reported.
            Counters counters = new Counters(CounterType.BALANCE, 0, new ArrayList<>());

            // The third constructor argument is passed as null.
            balanceResponse = new BalanceResponse(printData, counters, null);
            
        } catch (Throwable t) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionProcessResponseBatchClose: exception", t);
            throw t; 
        }
        // Sent after the try, so only parsing and receipt building are mapped to an invalid
        // answer.
        backend.notifyBalanceCompleted(null, balanceResponse);
        logger.exiting(CLASS_NAME, "actionProcessResponseBatchClose");
    }

    /**
     * actionTransactionLookup may have sent either an inquire or an acquire request, so the reply
     * is parsed as one and then as the other.
     */
    @Override public void actionProcessResponseTransactionLookup() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseTransactionLookup");
        try {
            // Tries the inquire reply form first.
            Response_Inquire response = new Response_Inquire (this.lastReceivedMessage);
            storedTransaction = response.getTransaction();
            storedPaymentMeans = response.getPaymentMeans();
        } catch (Throwable t0) {
            try {
                // Falls back to the acquire-transaction form. Only if both forms fail is the
                // request failed, and only this second exception is logged and rethrown.
                Response_AcquireTransaction response = new Response_AcquireTransaction (this.lastReceivedMessage);
                storedTransaction = response.getTransaction();
                storedPaymentMeans = response.getPaymentMeans();
            } catch (Throwable t1) {
                backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
                logger.log(Level.SEVERE, "actionProcessResponseTransactionLookup: exception", t1);
                throw t1; 
            }
        }
        
        // A stored capture template marks a capture flow: the looked-up transaction is adjusted to
        // what the capture will record.
        final Request_Capture  capture = requestCapture;
        if (capture != null) {   
            // update captured transaction (date, amount)
            if (capture.getAmount() != null) storedTransaction.setAmount (capture.getAmount());
            // Fully qualified because the imported TimeDate is a different class with the same
            // name; the date is set to now.
            storedTransaction.setDate (new com.velneria.timapi.protocol.TimeDate());
        }
        
        logger.exiting(CLASS_NAME, "actionProcessResponseTransactionLookup");
    }

    /**
     * Maps an error reply to a result code and fails the running request. Unlike the other
     * process-response actions, it does not rethrow after reporting.
     */
    @Override public void actionProcessResponseError() throws Exception {
        logger.entering(CLASS_NAME, "actionProcessResponseError");

        Response_Error response = new Response_Error(this.lastReceivedMessage);

        // Error names that don't map to a known constant give null here, and the code then stays
        // API_INVALID_ANSWER.
        final ErrorName errorName = ErrorName.withValueIfValid(response.getErrorName());
        ResultCode resultCode = ResultCode.API_INVALID_ANSWER;
        
        if (errorName != null) {            
            // Several names share one code; for example, TRANSACTION_ALREADY_CAPTURED gives
            // DECLINED_DOUBLE_TRANSACTION, and CARD_EXPIRED gives DECLINED_GENERIC.
            switch (errorName) {
                case ACTION_NOT_SUPPORTED: resultCode = ResultCode.API_FUNCTION_DISALLOWED; break;
                case ALIAS_INVALID: resultCode = ResultCode.SERVER_INVALID_REQUEST; break;
                case AMOUNT_INVALID: resultCode = ResultCode.SERVER_INVALID_REQUEST; break;
                case AUTHENTICATION_FAILED: resultCode = ResultCode.DECLINED_GENERIC; break;
                case BLOCKED_BY_RISK_MANAGEMENT: resultCode = ResultCode.DECLINED_CVM_FAILED; break;
                case CARD_CHECK_FAILED: resultCode = ResultCode.CARD_ERROR_CCR; break;
                case CARD_CVC_INVALID: resultCode = ResultCode.CARD_ERROR_CCR; break;
                case CARD_CVC_REQUIRED: resultCode = ResultCode.CARD_INVALID_DATA; break;
                case CARD_EXPIRED: resultCode = ResultCode.DECLINED_GENERIC; break;
                case COMMUNICATION_FAILED: resultCode = ResultCode.TIM_COMMUNICATION_FAILURE; break;
                case COMMUNICATION_TIMEOUT: resultCode = ResultCode.API_TIMEOUT_TERMINAL; break;
                case CONDITION_NOT_SATISFIED: resultCode = ResultCode.DECLINED_GENERIC; break;
                case CURRENCY_INVALID: resultCode = ResultCode.SERVER_INVALID_REQUEST; break;
                case GENERAL_DECLINED: resultCode = ResultCode.DECLINED_GENERIC; break;
                case INTERNAL_ERROR: resultCode = ResultCode.SIXML_GENERAL_ERROR; break;
                case NO_CONTRACT: resultCode = ResultCode.TRX_NO_COMMON_APPLICATIONS; break;
                case NO_CREDITS_AVAILABLE: resultCode = ResultCode.DECLINED_SALDO_TOO_LOW; break;
                case PAYMENTMEANS_INVALID: resultCode = ResultCode.TRX_NO_COMMON_APPLICATIONS; break;
                case PERMISSION_DENIED: resultCode = ResultCode.DECLINED_SECURITY_ISSUE; break;
                case TOKEN_EXPIRED: resultCode = ResultCode.DECLINED_SECURITY_ISSUE; break;              
                case TOKEN_INVALID: resultCode = ResultCode.DECLINED_SECURITY_ISSUE; break;
                case TRANSACTION_ABORTED: resultCode = ResultCode.CARDHOLDER_STOP; break;
                case TRANSACTION_ALREADY_CAPTURED: resultCode = ResultCode.DECLINED_DOUBLE_TRANSACTION; break;
                case TRANSACTION_DECLINED: resultCode = ResultCode.DECLINED_GENERIC; break;
                case TRANSACTION_IN_WRONG_STATE: resultCode = ResultCode.SIXML_WRONG_STATE; break;
                case TRANSACTION_NOT_FOUND: resultCode = ResultCode.SERVER_INVALID_REQUEST; break;
                case TRANSACTION_NOT_STARTED: resultCode = ResultCode.SERVER_INVALID_REQUEST; break;
                case V3DS_AUTHENTICATION_FAILED: resultCode = ResultCode.DECLINED_SECURITY_ISSUE; break;
                case VALIDATION_FAILED: resultCode = ResultCode.DECLINED_GENERIC; break;
                // Known names without a case above keep API_INVALID_ANSWER.
                default: break;
           }
        }

        // Reply details are passed to the caller as extra data on the exception, under fixed
        // string keys.
        final Map<Object,Object> additionalData = new HashMap<Object, Object>();
        
        if (response.getTransactionId() != null) additionalData.put("TransactionId", response.getTransactionId());
        // Behavior is always put, even when it is null, which HashMap accepts; the other keys are
        // added only when present.
        additionalData.put("Behavior", response.getBehavior());
        if (response.getProcessorMessage() != null) additionalData.put("ProcessorMessage", response.getProcessorMessage());
        if (response.getProcessorName() != null) additionalData.put("ProcessorName", response.getProcessorName());
        if (response.getProcessorResult() != null) additionalData.put("ProcessorResult", response.getProcessorResult());
        if (response.getErrorDetail() != null) {
            final List<String> errorDetail = response.getErrorDetail();
            final int errorDetails = errorDetail.size();
            // Details are numbered from 1; a list ["a","b"] becomes ErrorDetail#1=a and
            // ErrorDetail#2=b.
            for (int i=0; i<errorDetails; i++) {
                additionalData.put(String.format("ErrorDetail#%d",i+1), errorDetail.get(i));
            }
        }
        
        // The reply's error message becomes the exception text, together with the mapped code and
        // the extra data.
        backend.failRunningRequest(new TimException(resultCode, response.getErrorMessage(), null, null, additionalData, null, null));
        
        logger.exiting(CLASS_NAME, "actionProcessResponseError");
    }

    /**
     * Builds the final transaction response from the stored transaction and payment means, so a
     * process-response action must have filled both first.
     */
    @Override public void actionNotifyTransactionCompleted() throws Exception {
        logger.entering(CLASS_NAME, "actionNotifyTransactionCompleted");
        ReceiptType receiptType = null;
        // Picks the receipt layout from the running transaction type; several purchase-like types
        // share the PURCHASE receipt.
        switch (backend.getRunningTransactionType()) {
            case FINALIZE_PURCHASE: 
            case PRE_AUTHORIZATION:
            case PURCHASE:  
            case PURCHASE_RESERVATION: 
            case RESERVATION: 
                receiptType = ReceiptType.PURCHASE; 
                break; 
            case CREDIT: 
                receiptType = ReceiptType.CREDIT; 
                break; 
            case CANCEL_RESERVATION:
                receiptType = ReceiptType.REVERSAL; 
                break; 
            // Any other type passes a null receipt type to the receipt builder.
            default:
                receiptType = null;
                break;
        }
                
        // Only the amount, transaction information, card data and print data are filled; every
        // other field is null.
        final TransactionResponse transactionResponse = new TransactionResponse(backend.getRunningTransactionType(), // transactionType
                ConvertSaferpay2TimApi.convertAmount (storedTransaction.getAmount()), // transactionAmount
                null, // requestedAmount
                null, // tip
                null, // authorizedAmount
                null, // capturedAmount
                ConvertSaferpay2TimApi.createTransactionInformation(storedTransaction.getDate(), storedTransaction.getId()), // transactionInformation
                null, // tlvData
                ConvertSaferpay2TimApi.convertCardData(storedPaymentMeans), // cardData
                new PrintData (backend.getReceiptFormatterTransaction().formatReceipt(backend.getTerminal(), ConvertSaferpay2TimApi.createReceiptItems(receiptType, Recipient.CARDHOLDER,
                        backend.getTerminalId(), storedTransaction.getAmount(), null, storedTransaction.getId(),
                        storedTransaction.getDate(), storedPaymentMeans)),
                        new ArrayList<>()), // printData
                null,
                null,
                null,
                null);
        
        // A null first argument reports success.
        backend.notifyTransactionCompleted (null, transactionResponse);
        
        logger.exiting(CLASS_NAME, "actionNotifyTransactionCompleted");
    }

    @Override public void actionNotifyCommitCompleted() throws Exception {
        logger.entering(CLASS_NAME, "actionNotifyCommitCompleted");
        backend.notifyCommitCompleted(null, null);
        logger.exiting(CLASS_NAME, "actionNotifyCommitCompleted");
    }

    /**
     * Verifies that the looked-up transaction can still be captured before a capture is sent.
     */
    @Override public void actionCheckTransactionCapturable() throws Exception {
        logger.entering(CLASS_NAME, "actionCheckTransactionCapturable");
        try {
            // If the status does not map and withValueIfValid returns null, switching on null
            // throws NullPointerException, which the catch reports as API_INVALID_ANSWER.
            switch (Status.withValueIfValid(this.storedTransaction.getStatus())) {
                case AUTHORIZED:
                    // ok, transaction allowed
                    break;
                // An already captured or canceled transaction counts as a double transaction.
                // These branches fail the request without throwing, so the method still returns
                // normally.
                case CAPTURED:
                case CANCELED:
                    backend.failRunningRequest(new TimException(ResultCode.DECLINED_DOUBLE_TRANSACTION));
                    break;
                default:
                    backend.failRunningRequest(new TimException(ResultCode.DECLINED_GENERIC));
                    break;
            }
        } catch (Exception e) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionCheckTransactionCapturable: exception", e);
            throw e;
        }
        logger.exiting(CLASS_NAME, "actionCheckTransactionCapturable");
    }

    /**
     * Same check before a cancel, with a different code for transactions that are already final.
     */
    @Override public void actionCheckTransactionCancelable() throws Exception {
        logger.entering(CLASS_NAME, "actionCheckTransactionCancelable");
        try {
            switch (Status.withValueIfValid(storedTransaction.getStatus())) {
    
                case AUTHORIZED:
                    // ok, transaction allowed
                    break;
                
                case CANCELED:
                case CAPTURED:
                    // Captured or canceled transactions report that a rollback is impossible
                    // instead of a double transaction.
                    backend.failRunningRequest(new TimException(ResultCode.TRX_ROLLBACK_IMPOSSIBLE));
                    break;
                                
                default:
                    backend.failRunningRequest(new TimException(ResultCode.DECLINED_GENERIC));
                    break;
            }
        } catch (Exception e) {
            backend.failRunningRequest(new TimException(ResultCode.API_INVALID_ANSWER));
            logger.log(Level.SEVERE, "actionCheckTransactionCancelable: exception", e);
            throw e;
        }
        logger.exiting(CLASS_NAME, "actionCheckTransactionCancelable");
    }

    @Override public void actionErrorRequestFailed() throws Exception {
        logger.entering(CLASS_NAME, "actionErrorRequestFailed");
        // A failed send is reported as a communication failure.
        backend.failRunningRequest(new TimException(ResultCode.TIM_COMMUNICATION_FAILURE));
        logger.exiting(CLASS_NAME, "actionErrorRequestFailed");
    }

    @Override public void actionErrorRequestInProgress() throws Exception {
        logger.entering(CLASS_NAME, "actionErrorRequestInProgress");
        // Thrown to the caller without calling failRunningRequest, so the request already running
        // is left as it is.
        throw (new TimException(ResultCode.REQUEST_PENDING));
    }

    @Override public void actionErrorWrongState() throws Exception {
        logger.entering(CLASS_NAME, "actionErrorWrongState");
        // Also thrown rather than reported through the backend.
        throw (new TimException(ResultCode.SIXML_WRONG_STATE));
    }

    @Override public void actionErrorTimeout() throws Exception {
        logger.entering(CLASS_NAME, "actionErrorTimeout");
        // A timeout is reported with the same code as a failed request.
        backend.failRunningRequest(new TimException(ResultCode.TIM_COMMUNICATION_FAILURE));
        logger.exiting(CLASS_NAME, "actionErrorTimeout");
    }

    @Override public void actionErrorDisabledFeature() throws Exception {
        logger.entering(CLASS_NAME, "actionErrorDisabledFeature");
        // Thrown directly to the caller, like the other rejections above.
        throw (new TimException(ResultCode.API_DISABLED_FEATURE));
    }

    @Override public void actionArmTimeoutRequest() throws Exception {
        logger.entering(CLASS_NAME, "actionArmTimeoutRequest");
        // Cancels any armed timeout first, so only one task can ever fire.
        cancelTaskTimeout();
        taskTimeout = new TaskTimeout();
        // Fixed reply timeout: 30*1000l = 30000 ms.
        Backend.sharedTimer.schedule (taskTimeout, 30*1000l);
        logger.exiting(CLASS_NAME, "actionArmTimeoutRequest");
    }

    @Override public void actionArmTimeoutCommit() throws Exception {
        logger.entering(CLASS_NAME, "actionArmTimeoutCommit");
        cancelTaskTimeout();
        taskTimeout = new TaskTimeout();
        // Treats the commit-timeout setting as seconds; for example, a setting of 20 schedules the
        // task after 20000 ms.
        Backend.sharedTimer.schedule (taskTimeout, backend.getTerminal().getSettings().getCommitTimeout()*1000);
        logger.exiting(CLASS_NAME, "actionArmTimeoutCommit");
    }

    @Override public void actionCancelTimeout() throws Exception {
        logger.entering(CLASS_NAME, "actionCancelTimeout");
        cancelTaskTimeout();
        logger.exiting(CLASS_NAME, "actionCancelTimeout");
    }
    
    // public methods
    
    @Override
    public Terminal getTerminal() {
        // The terminal is always the backend's; this context stores no terminal of its own.
        return backend.getTerminal();
    }
    
    /**
     * Called from both the caller's thread and the timer thread. A second call finds the field
     * null and does nothing.
     */
    public void cancelTaskTimeout() {
        // Reads the field once into a local, so the null check and the cancel act on the same
        // task.
        TimerTask task = taskTimeout;
        if (task != null) {
            task.cancel();
            // Clearing the field lets the next arm action start from an empty slot.
            taskTimeout = null;
        }
    }    

}
