/*
 * Manages the encryption keys on a Miura reader and reports their state. activateEncryption shows
 * a localized key-injection prompt and uploads nine key and certificate text files. It then runs a
 * MiuraP2PEImportHandler in IMPORT mode and finally reads the status through getEncryptionStatus,
 * so a successful activation reports the state read afterwards. initializeEncryption runs the same
 * handler in INITIALIZE mode, downloads four files and returns their UTF-8 contents through an
 * AccessoryKeysWrapper. Each chain handler is added to the accessory and removed in both its
 * success and error callbacks before the listener is told.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.miura.AccessoryFileDownloader;
import io.mpos.accessories.miura.AccessoryFileUploader;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.AccessoryContext;
import io.mpos.accessories.miura.obfuscated.EncryptionCallback;
import io.mpos.accessories.miura.obfuscated.MiuraP2PEImportHandler;
import io.mpos.accessories.miura.obfuscated.MiuraP2PEStatusHandler;
import io.mpos.accessories.miura.obfuscated.ResponseHandler;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionDetailsState;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.AccessoryKeysWrapper;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MiuraSecurityModule extends AbstractSecurityModule {

    public MiuraSecurityModule(PaymentAccessory accessory) {
        super(accessory);
    }

    @Override
    public void activateEncryption(final AccessoryKeys keys, final EncryptionActivateListener listener) {
        String[] localizationArray = LocalizationServer.getInstance().getCenteredLocalizationArray(
                new LocalizationPromptParameters.Builder(LocalizationPrompt.UPDATING_DEVICE_KEY_INJECTION)
                        .initFromPaymentAccessory(mAccessory)
                        .build()
        );

        // The prompt text comes from the accessory's localization settings and passes through
        // ensureStringArrayWithSize with a size of 4 before it is handed to the uploader.
        String[] messageLines = Helper.ensureStringArrayWithSize(localizationArray, 4);

        // Upload the key files, then import them and report the resulting encryption status
        AccessoryFileUploader fileTransferRequest = new AccessoryFileUploader((MiuraPaymentAccessory) mAccessory, messageLines, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object result) {
                // Runs only after the uploader reports success. An upload failure skips the import
                // entirely and goes to onFailure below.
                MiuraP2PEImportHandler keyImportHandler = new MiuraP2PEImportHandler((MiuraPaymentAccessory) mAccessory, MiuraP2PEImportHandler.P2PEMode.IMPORT, new AccessoryContext() {
                    @Override
                    public void onSuccess(ResponseHandler responseHandler) {
                        ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                        // The activation result is the status read after the import, not a value
                        // taken from the import handler. The third argument to success is always
                        // false on this path.
                        getEncryptionStatus(new EncryptionGetStatusListener() {
                            @Override
                            public void success(Accessory accessory, EncryptionDetails encryptionDetails) {
                                listener.success(mAccessory, encryptionDetails, false);
                            }

                            @Override
                            public void failure(Accessory accessory, MposError error) {
                                listener.failure(mAccessory, error);
                            }
                        });
                    }

                    @Override
                    public void onError(ResponseHandler responseHandler, MposError error) {
                        ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                        listener.failure(mAccessory, error);
                    }
                });
                ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(keyImportHandler);
            }

            @Override
            public void onFailure(MposError error) {
                listener.failure(mAccessory, error);
            }
        });

        // Each key value is registered under a fixed file name with the flag true. Nothing is sent
        // until startUpload runs, so every addTextFile call must come before it.
        fileTransferRequest.addTextFile("HSM.crt", keys.getHsmPublicKey(), true);
        fileTransferRequest.addTextFile("dukpt-sred-0001.tr31", keys.getSredKey(), true);
        fileTransferRequest.addTextFile("dukpt-sred-iksn-0001.txt", keys.getSredIksn(), true);
        fileTransferRequest.addTextFile("kbpk-0001.rsa", keys.getSredTerminalManagementKey(), true);
        fileTransferRequest.addTextFile("kbpk-0001.rsa.sig", keys.getSredTerminalManagementSignature(), true);
        fileTransferRequest.addTextFile("dukpt-pin-0002.tr31", keys.getPinKey(), true);
        fileTransferRequest.addTextFile("dukpt-pin-iksn-0002.txt", keys.getPinIksn(), true);
        fileTransferRequest.addTextFile("kbpk-0002.rsa", keys.getPinTerminalManagementKey(), true);
        fileTransferRequest.addTextFile("kbpk-0002.rsa.sig", keys.getPinTerminalManagementSignature(), true);

        // Starts the upload of everything added above. The import and status steps follow only
        // through the uploader's success callback.
        fileTransferRequest.startUpload();
    }

    @Override
    public void startAuthenticationChallenge(byte[] bytes, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener) {

    }

    @Override
    public void completeAuthenticationChallenge(byte[] bytes, GenericOperationSuccessFailureListener<Accessory, AuthenticationChallenge> listener) {

    }

    @Override
    public void getEncryptionStatus(final EncryptionGetStatusListener listener) {
        // Serves both direct callers and the final step of activateEncryption.
        MiuraP2PEStatusHandler statusHandler = new MiuraP2PEStatusHandler((MiuraPaymentAccessory) mAccessory, new EncryptionCallback() {

            @Override
            public void onEncryptionChanged(ResponseHandler responseHandler, EncryptionDetailsState mposState, EncryptionDetailsState miuraState) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                // A null listener is allowed here: the handler is still removed from the chain and
                // the result is simply discarded.
                if (listener != null) {
                    // The generic state is always NOT_AVAILABLE. Only the PIN and SRED entries
                    // take the two states supplied by the handler, as assigned below.
                    EncryptionDetailsState genericState = EncryptionDetailsState.NOT_AVAILABLE;
                    EncryptionDetails stateResult = new EncryptionDetails();
                    stateResult.setGenericState(genericState);
                    stateResult.setPinState(miuraState);
                    stateResult.setSredState(mposState);
                    listener.success(mAccessory, stateResult);
                }
            }

            @Override
            public void onError(ResponseHandler responseHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                if (listener != null) {
                    listener.failure(mAccessory, error);
                }
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(statusHandler);
    }

    @Override
    public void initializeEncryption(final EncryptionInitializeListener listener) {
        // INITIALIZE mode makes the device-side step that must finish before the four files below
        // are fetched. Its error path removes the handler and reports the failure without
        // downloading anything.
        MiuraP2PEImportHandler importHandler = new MiuraP2PEImportHandler((MiuraPaymentAccessory) mAccessory, MiuraP2PEImportHandler.P2PEMode.INITIALIZE, new AccessoryContext() {
            @Override
            public void onSuccess(ResponseHandler responseHandler) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);

                // Download the files produced by the initialization
                final AccessoryFileDownloader fileTransferRequest = new AccessoryFileDownloader((MiuraPaymentAccessory) mAccessory);
                fileTransferRequest.setListener(new SuccessFailureListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // Starts from an empty map. The four setters fill the wrapper, and
                        // getWrappedData is what the listener receives.
                        AccessoryKeysWrapper wrapper = new AccessoryKeysWrapper(new HashMap<>());
                        try {
                            AccessoryFile file;
                            // Each name matches one enqueued below. The files are decoded as UTF-8
                            // text in a fixed order.
                            file = fileTransferRequest.findFile("suggested-iksn.txt");
                            wrapper.setIksn(new String(file.getPayload().toByteArray(), "utf-8"));
                            file = fileTransferRequest.findFile("prod-sign.crt");
                            wrapper.setProductSigning(new String(file.getPayload().toByteArray(), "utf-8"));
                            file = fileTransferRequest.findFile("terminal.crt");
                            wrapper.setTerminal(new String(file.getPayload().toByteArray(), "utf-8"));
                            file = fileTransferRequest.findFile("temp-keyload.crt");
                            wrapper.setTemporaryKeyLoading(new String(file.getPayload().toByteArray(), "utf-8"));
                            listener.success(mAccessory, wrapper.getWrappedData());
                        } catch (UnsupportedEncodingException ex) {
                            Log.e("MiuraSecurityModule", "can't encode utf-8 string", ex);
                            listener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                        }
                    }

                    @Override
                    public void onFailure(MposError error) {
                        listener.failure(mAccessory, error);
                    }
                });
                // All four files are queued before downloadCurrent starts the transfer. The
                // success callback above then reads all of them by name.
                fileTransferRequest.enqueueFile("suggested-iksn.txt");
                fileTransferRequest.enqueueFile("prod-sign.crt");
                fileTransferRequest.enqueueFile("terminal.crt");
                fileTransferRequest.enqueueFile("temp-keyload.crt");
                fileTransferRequest.downloadCurrent();
            }

            @Override
            public void onError(ResponseHandler responseHandler, MposError error) {
                ((MiuraPaymentAccessory) mAccessory).removeChainHandler(responseHandler);
                // Reports the initialization error after the handler has been removed, and no
                // files are downloaded.
                listener.failure(mAccessory, error);
            }
        });
        ((MiuraPaymentAccessory) mAccessory).addAndSetupChainHandler(importHandler);
    }

}
