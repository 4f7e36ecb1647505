/*
 * Sends one archive-or-remove command for the accessory's system log, with the operation fixed at
 * construction, and turns the system log response into either success or notifyError. Responses of
 * other types are ignored.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseSystemLog;
import io.mpos.shared.errors.DefaultMposError;

public final class SystemLogChainHandler extends ResponseHandler {

    /**
     * Operation sent by every sendRequest call; it is final, so one handler serves only one
     * operation.
     */
    private final ArchiveOrRemoveCommand.ArchiveOperation action;

    public SystemLogChainHandler(MiuraPaymentAccessory accessory, ArchiveOrRemoveCommand.ArchiveOperation action, AccessoryContext context) {
        super(accessory, context);
        this.action = action;
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    @Override
    public final Class<? extends MiuraResponse>[] getResponseClasses() {
        return new Class[] {MiuraResponseSystemLog.class};
    }

    @Override
    public final void sendRequest() {
        ArchiveOrRemoveCommand command = new ArchiveOrRemoveCommand(action);
        accessory.sendData(command.toPacket().serialize());
    }

    @Override
    public final void onResponse(MiuraResponse response) {
        // An invalid log response goes to notifyError, not to the overridden onError.
        if (response instanceof MiuraResponseSystemLog) {
            if (isValidResponse(response)) {
                if (listener != null) {
                    listener.onSuccess(this);
                }
            } else {
                notifyError();
            }
        }
    }

    @Override
    public final String toString() {
        // Names the handler and its operation.
        return "MiuraSystemLogChainHandler{" +
                "action=" + action +
                "}";
    }
}
