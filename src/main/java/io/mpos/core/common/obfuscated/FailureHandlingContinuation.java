/*
 * A Task continuation that turns a cancelled or faulted Task into an MposError and hands it to a
 * FailureCallback; successful tasks pass through with a null result. The static factories adapt
 * HTTP listeners, result callbacks and transaction listeners to that callback. The operation name
 * is used in the error message.
 */
package io.mpos.core.common.obfuscated;

import bolts.Continuation;
import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.transactions.Transaction;

public class FailureHandlingContinuation<T, K> implements Continuation<T, K> {

    private final String operationName;
    private final FailureCallback failureCallback;

    public FailureHandlingContinuation(final String operationName, final FailureCallback failureCallback) {
        this.operationName = operationName;
        this.failureCallback = failureCallback;
    }

    public static <T> FailureHandlingContinuation forHttpListener(final String operation, final HttpServiceListener<T> httpServiceListener) {
        return new FailureHandlingContinuation<>(operation, (e) -> notifyHttpFailure(httpServiceListener, e));
    }

    public static <T> FailureHandlingContinuation forFailureListener(final String operation, final ResultCallback2<T> failureListener) {
        return new FailureHandlingContinuation<>(operation, (e) -> notifyFailure(failureListener, e));
    }

    public static <T> FailureHandlingContinuation forTransactionListener(final String operation, final Transaction transaction, final TransactionStatusListener transactionListener) {
        return new FailureHandlingContinuation<>(operation, (e) -> notifyTransactionFailure(transactionListener, transaction, e));
    }

    private static void notifyHttpFailure(HttpServiceListener httpServiceListener, MposError e) {
        // The first argument is always null on this path.
        httpServiceListener.onHTTPServiceFailure(null, e);
    }

    private static void notifyTransactionFailure(TransactionStatusListener transactionListener, final Transaction transaction, MposError e) {
        transactionListener.onFailure(transaction, e);
    }

    private static void notifyFailure(ResultCallback2 failureListener, MposError e) {
        failureListener.onFailure(e);
    }

    @Override
    public K then(Task<T> task) throws Exception {
        // Cancellation and fault are reported alike, both as INTERNAL_INCONSISTENCY. For example,
        // operation "load" on a faulted task gives "load failed with an error: " followed by the
        // exception's string form.
        if (task.isCancelled() || task.isFaulted()) {
            DefaultMposError error = new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, String.format("%s failed with an error: %s", operationName, task.getError()));
            error.add(task.getError());
            failureCallback.onFailure(error);
        }
        // The result is always null, whether or not the task failed, so a chained task gets no
        // value from this step.
        return null;
    }

}
