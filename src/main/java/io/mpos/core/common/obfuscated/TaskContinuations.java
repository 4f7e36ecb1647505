package io.mpos.core.common.obfuscated;

import bolts.Continuation;
import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Continuations for the background tasks that hand an HTTP outcome to its listener.
 */
public final class TaskContinuations {

    private static final String TAG = "TaskContinuations";

    private TaskContinuations() {
    }

    /**
     * When handling the outcome threw, for example because the response could not be parsed, the
     * listener gets a failure with the given description instead of no answer at all.
     */
    public static <T> Continuation<T, Void> forHttpListener(final String description, final HttpServiceListener<?> listener) {
        return new Continuation<T, Void>() {
            @Override
            public Void then(Task<T> task) {
                // A task that succeeded or was cancelled reaches no listener here; only a fault is
                // reported.
                if (task.isFaulted()) {
                    Exception error = task.getError();
                    Log.w(TAG, description + ": " + error, error);
                    DefaultMposError mposError = new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, description + ", error=" + error);
                    // The original exception is kept on the error, not only its text.
                    mposError.add(error);
                    // Null request, as HttpServiceListener allows for calls from this path.
                    listener.onHTTPServiceFailure(null, mposError);
                }
                return null;
            }
        };
    }
}
