package com.velneria.timapi.backends;

import com.velneria.timapi.TimException;
import com.velneria.timapi.constants.RequestType;

import java.util.concurrent.CountDownLatch;

/**
 * A request of the terminal API on its way through the state machine: its type and data, and its
 * end. An asynchronous request ends in a listener callback, a synchronous one wakes its caller.
 */
public class TerminalRequest {

    private final RequestType type;
    private final Object data;
    private final boolean sync;
    /**
     * complete opens it; a synchronous caller blocks on it in await.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * The result fields are volatile because they are written by the completing thread and read by
     * the waiting one.
     */
    private volatile boolean completed;
    private volatile TimException exception;
    private volatile Object response;

    public TerminalRequest(RequestType type, Object data, boolean sync) {
        this.type = type;
        this.data = data;
        this.sync = sync;
    }

    public RequestType getType() {
        return type;
    }

    /** TransactionRequest (with the TransactionType), ReceiptRequestType or ShowDialogRequest. */
    public Object getData() {
        return data;
    }

    public boolean isSync() {
        return sync;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** Marks the end; the caller of a synchronous request wakes up. Only the first end counts. */
    public boolean complete(TimException exception, Object response) {
        // A second end returns false and keeps the first result.
        if (completed) {
            return false;
        }
        // The results are written before completed and countDown, so a caller woken by the latch
        // reads them set.
        this.exception = exception;
        this.response = response;
        completed = true;
        done.countDown();
        return true;
    }

    /** Waits for the end of a synchronous request and returns its response or throws its error. */
    public Object await() throws TimException {
        try {
            // Waits with no time limit; only complete ends the wait.
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports API_DISPOSED; this does not end the request
            // itself.
            Thread.currentThread().interrupt();
            throw new TimException(com.velneria.timapi.constants.ResultCode.API_DISPOSED, "interrupted");
        }
        if (exception != null) {
            // The stored exception object itself is thrown, carrying the stack trace from where it
            // was created.
            throw exception;
        }
        return response;
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
