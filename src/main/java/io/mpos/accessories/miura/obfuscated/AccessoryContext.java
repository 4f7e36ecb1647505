package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

/**
 * The end of a response handler's exchange, reported to whoever queued the handler.
 *
 * The handlers report under several names, and the receivers each implement one name per
 * outcome: success is told as onSuccess, onReady, onComplete, onChainHandlerSuccess or
 * onHandlerRemoved; failure as onError, onFailure, onChainHandlerFailure or onHandlerFailed. The
 * names of one outcome are the same callback: by default each one passes the call on to the next
 * name in its ring, so a call under any name reaches the one name a receiver implements. A
 * receiver must implement at least one name of each ring.
 */
public interface AccessoryContext {

    /**
     * A receiver that overrides none of the five success names makes this ring call itself round
     * and round until StackOverflowError.
     */
    default void onChainHandlerSuccess(ResponseHandler handler) {
        onHandlerRemoved(handler);
    }

    default void onHandlerRemoved(ResponseHandler handler) {
        onReady(handler);
    }

    default void onReady(ResponseHandler handler) {
        onComplete(handler);
    }

    default void onComplete(ResponseHandler handler) {
        onSuccess(handler);
    }

    /**
     * The ring closes here: onSuccess leads back to onChainHandlerSuccess.
     */
    default void onSuccess(ResponseHandler handler) {
        onChainHandlerSuccess(handler);
    }

    /**
     * The failure ring works the same way; with none of its four names overridden, it ends in
     * StackOverflowError.
     */
    default void onChainHandlerFailure(ResponseHandler handler, MposError error) {
        onHandlerFailed(handler, error);
    }

    default void onHandlerFailed(ResponseHandler handler, MposError error) {
        onError(handler, error);
    }

    default void onError(ResponseHandler handler, MposError error) {
        onFailure(handler, error);
    }

    default void onFailure(ResponseHandler handler, MposError error) {
        onChainHandlerFailure(handler, error);
    }
}
