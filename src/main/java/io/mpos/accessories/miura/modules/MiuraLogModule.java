/*
 * Reads and deletes the device's system log by adding a SystemLogChainHandler to the accessory's
 * chain with either an archive or a remove operation. performOperation is shared by both paths.
 * The handler reports through an AccessoryContext, which removes the handler from the chain and
 * then forwards to a LogOperationCallback. For getLog, that callback downloads "mpi.log" with
 * AccessoryFileDownloader and passes its bytes to the listener as a string. For deleteLog, it only
 * forwards success or failure.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.miura.AccessoryFileDownloader;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.AccessoryContext;
import io.mpos.accessories.miura.obfuscated.ArchiveOrRemoveCommand;
import io.mpos.accessories.miura.obfuscated.ResponseHandler;
import io.mpos.accessories.miura.obfuscated.SystemLogChainHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

public class MiuraLogModule extends AbstractLogModule {

    /**
     * Gives performOperation one success/failure shape, which getLog and deleteLog each translate
     * into their own listener types.
     */
    interface LogOperationCallback {
        void success(Accessory accessory);

        void failure(Accessory accessory, MposError mposError);
    }

    public MiuraLogModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void getLog(final LogGetListener listener) {
        // Archive the log on the device first, then download the archived file
        LogOperationCallback callback = new LogOperationCallback() {
            @Override
            public void success(Accessory accessory) {
                // A new downloader is created on each call, and only after the archive operation
                // has reported success, so the download never starts before archiving finishes.
                final AccessoryFileDownloader fileTransferRequest = new AccessoryFileDownloader((MiuraPaymentAccessory) mAccessory);
                fileTransferRequest.setListener(new SuccessFailureListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // Looked up by the same name that is enqueued below.
                        AccessoryFile file = fileTransferRequest.findFile("mpi.log");
                        listener.success((MiuraPaymentAccessory) mAccessory, new String(file.getPayload().toByteArray()));
                    }

                    @Override
                    public void onFailure(MposError error) {
                        listener.failure((MiuraPaymentAccessory) mAccessory, error);
                    }
                });
                // The listener is attached before the transfer starts. The single file is then
                // queued, and downloadCurrent begins fetching it.
                fileTransferRequest.enqueueFile("mpi.log");
                fileTransferRequest.downloadCurrent();
            }

            @Override
            public void failure(Accessory accessory, MposError mposError) {
                listener.failure(accessory, mposError);
            }
        };

        // Archiving comes first. Only its success leads to the download; a failure goes straight
        // to the listener.
        performOperation(ArchiveOrRemoveCommand.ArchiveOperation.Archive, callback);
    }

    @Override
    public void deleteLog(final LogDeleteListener listener) {
        LogOperationCallback callback = new LogOperationCallback() {
            @Override
            public void success(Accessory accessory) {
                listener.success(accessory);
            }

            @Override
            public void failure(Accessory accessory, MposError mposError) {
                listener.failure(accessory, mposError);
            }
        };

        // Removing the log has no follow-up step, so the listener sees the handler's outcome
        // directly.
        performOperation(ArchiveOrRemoveCommand.ArchiveOperation.Remove, callback);
    }

    private void performOperation(final ArchiveOrRemoveCommand.ArchiveOperation operation, final LogOperationCallback callback) {
        final MiuraPaymentAccessory accessory = (MiuraPaymentAccessory) mAccessory;

        SystemLogChainHandler handler = new SystemLogChainHandler(accessory, operation, new AccessoryContext() {
            @Override
            public void onSuccess(ResponseHandler responseHandler) {
                // The finished handler is removed before the callback runs, so it is already out
                // of the chain when getLog's callback starts its download.
                accessory.removeChainHandler(responseHandler);
                callback.success(accessory);
            }

            @Override
            public void onError(ResponseHandler responseHandler, MposError error) {
                accessory.removeChainHandler(responseHandler);
                callback.failure(accessory, error);
            }

        });
        // The call returns at once. Nothing reaches the callback until the added handler reports
        // through the context above.
        accessory.addAndSetupChainHandler(handler);
    }

}
