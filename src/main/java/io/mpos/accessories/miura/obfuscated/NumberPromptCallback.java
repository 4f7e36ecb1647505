/*
 * Passes NumericInputHandler outcomes to AskForNumberTask. Each callback detaches the handler,
 * then calls finish: onResult as success with the entered string, onError as failure, and onDone
 * with neither, which the task reports as a user abort.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

final class NumberPromptCallback implements CommandCallback {

    private AskForNumberTask task;

    NumberPromptCallback(AskForNumberTask task) {
        this.task = task;
    }

    @Override
    public final void onDone(ResponseHandler responseHandler) {
        task.accessory.removeChainHandler(responseHandler);
        // Null result and null error make the task report USER_ABORTED.
        task.finish(null, null);
    }

    @Override
    public final void onError(ResponseHandler responseHandler, MposError mposError) {
        task.accessory.removeChainHandler(responseHandler);
        task.finish(null, mposError);
    }

    @Override
    public final void onResult(ResponseHandler responseHandler, String result) {
        task.accessory.removeChainHandler(responseHandler);
        task.finish(result, null);
    }
}
