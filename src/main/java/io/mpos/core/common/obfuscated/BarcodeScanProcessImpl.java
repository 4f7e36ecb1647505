/*
 * Runs one barcode scan on an accessory. start() connects through the accessory module. When the
 * connection completes, it either starts the scanner directly or, for a payment accessory, first
 * shows the scanner-active prompt in the background and starts scanning once that prompt succeeds.
 * Every state change is written into one shared BarcodeScanStatus, whose text is re-localized each
 * time, and listener events are fired through the event dispatcher with copies of it. Failure,
 * abort and a single-mode scan all return a payment accessory to its idle screen after a
 * configured delay before firing completion. An abort requested while still connecting is
 * remembered and carried out once the connection completes.
 */
package io.mpos.core.common.obfuscated;

import bolts.Continuation;
import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.barcode.BarcodeAccessoryComponent;
import io.mpos.accessories.components.barcode.BarcodeDetails;
import io.mpos.accessories.components.barcode.BarcodeScanMode;
import io.mpos.accessories.components.barcode.StartScanListener;
import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.BarcodeScanProcess;
import io.mpos.transactionprovider.BarcodeScanProcessDetails;
import io.mpos.transactionprovider.BarcodeScanProcessListener;
import io.mpos.transactionprovider.BarcodeScanStateDetails;

import java.util.concurrent.Callable;

public class BarcodeScanProcessImpl implements BarcodeScanProcess {

    private final AccessoryModule accessoryModule;

    private final AccessoryParameters accessoryParameters;

    private final StartScanParameters scanParameters;

    private final EventDispatcher eventDispatcher;

    private final BarcodeScanProcessListener listener;

    private final DelayConfig delayConfig;

    /**
     * Mutable status shared by every step; listeners only receive copies of it, made in
     * fireStatusChanged and fireCompleted.
     */
    private final BarcodeScanStatus details = new BarcodeScanStatus();

    /**
     * Null until the connect listener reports completion, whatever the outcome; requestAbort and
     * abortScanning use null to mean no connection result yet.
     */
    private Accessory accessory;

    /**
     * Reset to empty by start() and replaced by each scan result delivered to the
     * StartScanListener.
     */
    private BarcodeDetails barcodeDetails = BarcodeDetails.createEmpty();

    /**
     * Set by requestAbort only while connecting; read in onConnected and cleared by fail and
     * handleAborted.
     */
    private boolean abortRequested;

    /**
     * Last component looked up; still null means startScanning never obtained one, which
     * abortScanning uses to decide whether to report the abort itself.
     */
    private BarcodeAccessoryComponent barcodeComponent;

    /**
     * Shows prompts on a payment accessory's display; used only by showScannerActive.
     */
    private PaymentAccessoryDisplay tracker;

    public BarcodeScanProcessImpl(EventDispatcher eventDispatcher, AccessoryParameters accessoryParameters, StartScanParameters scanParameters, AccessoryModule accessoryModule, BarcodeScanProcessListener listener, PaymentAccessoryDisplay tracker, DelayConfig delayConfig) {
        this.delayConfig = delayConfig;
        this.eventDispatcher = eventDispatcher;
        this.accessoryParameters = accessoryParameters;
        this.scanParameters = scanParameters;
        this.accessoryModule = accessoryModule;
        this.listener = listener;
        this.tracker = tracker;
    }

    /**
     * Lets work continue after the idle-screen step, which calls it on both success and failure.
     */
    private interface OnFinishedCallback {
        void onFinished();
    }

    /**
     * The CONNECTING_TO_ACCESSORY state set here is also the only state in which startScanning
     * will proceed later.
     */
    public void start() {
        this.barcodeDetails = BarcodeDetails.createEmpty();

        updateState(BarcodeScanStateDetails.CONNECTING_TO_ACCESSORY);
        connectAccessory();
    }

    @Override
    public boolean canBeAborted() {
        return true;
    }

    @Override
    public Accessory getAccessory() {
        return accessory;
    }

    @Override
    public BarcodeDetails getBarcodeDetails() {
        return barcodeDetails;
    }

    @Override
    public BarcodeScanProcessDetails getDetails() {
        return this.details;
    }

    @Override
    public boolean requestAbort() {
        if (accessory != null) {
            abortScanning();
        } else if (details.getScanStateDetails() == BarcodeScanStateDetails.CONNECTING_TO_ACCESSORY || details.getScanStateDetails() == BarcodeScanStateDetails.CONNECTING_TO_ACCESSORY_WAITING_FOR_READER) {
            abortRequested = true;
        }

        return true;
    }

    /**
     * For a payment accessory, this waits the barcode device delay, then asks the display module
     * for the idle screen and runs the callback whether that succeeds or fails. Any other
     * accessory, including a null one, runs the callback immediately.
     */
    private void displayIdleScreenThen(final OnFinishedCallback callback) {
        if (accessory instanceof PaymentAccessory) {
            final PaymentAccessory paymentAccessory = (PaymentAccessory) accessory;

            Task.delay(delayConfig.getBarcodeDeviceDelay()).continueWith(new Continuation<Void, Object>() {

                @Override
                public Object then(Task<Void> task) throws Exception {
                    if (!task.isCancelled() || !task.isFaulted()) {
                        paymentAccessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                            @Override
                            public void failure(Accessory idleAccessory, MposError error) {
                                if (callback != null) {
                                    callback.onFinished();
                                }
                            }

                            @Override
                            public void success(Accessory idleAccessory) {
                                if (callback != null) {
                                    callback.onFinished();
                                }
                            }
                        });
                    }

                    return null;
                }
            });
        } else {
            callback.onFinished();
        }
    }


    /**
     * Clears any pending abort and records FAILED. The status-changed copy is taken inside
     * updateState before the error is set here, so only the completion copy fired after the idle
     * screen carries the error.
     */
    private void fail(MposError error) {
        resetAbortRequest();
        updateState(BarcodeScanStateDetails.FAILED);
        details.setError(error);

        displayIdleScreenThen(new OnFinishedCallback() {
            @Override
            public void onFinished() {
                notifyCompletedAfterFailure();
            }
        });
    }

    private void updateState(BarcodeScanStateDetails stateDetails) {
        updateState(stateDetails, false);
    }

    /**
     * The text is refreshed before firing so the event copy holds text matching the new state.
     * Suppression lets completeSingleScan set COMPLETED without a status event, because a
     * completion event follows.
     */
    private void updateState(BarcodeScanStateDetails stateDetails, boolean suppressStatusChangedEvents) {
        details.setStateDetails(stateDetails);
        refreshInformation();

        if (!suppressStatusChangedEvents) {
            fireStatusChanged();
        }
    }

    /**
     * Runs on the event dispatcher with a copy, so it sees the status as it was when fired.
     */
    private void notifyCompleted(BarcodeScanStatus snapshotDetails) {
        if (listener != null) {
            listener.onCompleted(BarcodeScanProcessImpl.this, snapshotDetails);
        }
    }

    /**
     * Called on a background thread from scanWhenConnected. A successful prompt starts scanning
     * and an error fails the process. It returns null only to satisfy the Callable<Void>
     * signature.
     */
    private Void showScannerActive() throws Exception {
        PaymentAccessory paymentAccessory = (PaymentAccessory) accessory;

        this.tracker.showPrompt(paymentAccessory, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                (promptAccessory, payload) -> onAccessoryPrompt(promptAccessory, payload),
                (errorAccessory, payload) -> handleAccessoryError(errorAccessory, payload)), LocalizationPrompt.BARCODE_SCANNER_ACTIVE
        );

        return null;
    }

    private void handleAccessoryError(Accessory accessory, MposError payload) {
        fail(payload);
    }

    private void onAccessoryPrompt(Accessory accessory, LocalizationPrompt payload) {
        startScanning();
    }

    /**
     * Intermediate connection status is ignored; only the completion callback drives the scan
     * process.
     */
    private void connectAccessory() {
        this.accessoryModule.connectToAccessory(this.accessoryParameters, new AccessoryConnectListener() {

            @Override
            public void onStatusChanged(AccessoryProcess source, Accessory newStatus, AccessoryProcessDetails details) {
                // ignore
            }

            @Override
            public void onCompleted(AccessoryProcess source, Accessory accessory, AccessoryProcessDetails details) {
                onConnected((Accessory) accessory, (AccessoryProcessDetails) details);
            }

            public void onConnected(Accessory accessory, AccessoryProcessDetails details) {
                // Stored before the switch so fail and handleAborted can use it to restore the
                // idle screen.
                BarcodeScanProcessImpl.this.accessory = accessory;

                switch (details.getState()) {
                    case FAILED:
                        fail(details.getError());
                        break;
                    case ABORTED:
                        handleAborted();
                        break;
                    case COMPLETED:
                        // An abort requested during connection is honored here. Because
                        // barcodeComponent is still null, abortScanning then reports the abort
                        // itself.
                        if (abortRequested) {
                            abortScanning();
                        } else {
                            scanWhenConnected();
                        }
                        break;
                    // Any other final connection state leaves the process untouched.
                    default:
                        break;
                }
            }

        });
    }

    private void notifyStatusChanged(BarcodeScanStatus snapshotDetails) {
        if (this.listener != null) {
            this.listener.onStatusChanged(BarcodeScanProcessImpl.this, snapshotDetails);
        }
    }

    private void scanWhenConnected() {
        // A non-payment accessory scans at once; a payment accessory must first show the
        // scanner-active prompt.
        if (!(accessory instanceof PaymentAccessory)) {
            startScanning();
        } else {
            Task.callInBackground(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    return showScannerActive();
                }
            });
        }
    }

    private void startScanning() {
        // Scanning may start only from CONNECTING_TO_ACCESSORY with a CONNECTED accessory. Any
        // other state, such as one left by an earlier scan, fails with an error naming that state.
        if (details.getScanStateDetails() != BarcodeScanStateDetails.CONNECTING_TO_ACCESSORY) {
            fail(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Cannot start scanner, invalid state: " + details.getScanStateDetails()));
            return;
        } else if (accessory.getConnectionState() != AccessoryConnectionState.CONNECTED) {
            fail(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory not ready to scan barcode"));
            return;
        }

        BarcodeAccessoryComponent component = null;
        component = (BarcodeAccessoryComponent) accessory.getAccessoryComponent(AccessoryComponentType.BARCODE_SCANNER);
        // Kept so abortScanning can tell that a scanner was obtained here.
        barcodeComponent = component;

        if (component != null) {
            component.startScanner(scanParameters, new StartScanListener() {

                @Override
                public void aborted() {
                    handleAborted();
                }

                @Override
                public void failure(MposError error) {
                    fail(error);
                }

                @Override
                public void ready() {
                    // The scanner reports it is ready, so listeners see WAITING_FOR_SCAN.
                    updateState(BarcodeScanStateDetails.WAITING_FOR_SCAN);
                }

                @Override
                public void scan(BarcodeDetails barcodeDetails) {
                    BarcodeScanProcessImpl.this.barcodeDetails = barcodeDetails;

                    // In SINGLE mode the idle screen is restored, then COMPLETED is set and one
                    // completion event fires. In other modes each scan only sets COMPLETED and
                    // fires a status change, with no completion event here.
                    if (scanParameters.getScanMode() == BarcodeScanMode.SINGLE) {
                        displayIdleScreenThen(new OnFinishedCallback() {
                            @Override
                            public void onFinished() {
                                completeSingleScan();
                            }
                        });
                    } else {
                        updateState(BarcodeScanStateDetails.COMPLETED);
                    }
                }

                private void completeSingleScan() {
                    updateState(BarcodeScanStateDetails.COMPLETED, true);
                    fireCompleted();
                }

            });
        } else {
            failNoComponent();
        }
    }

    /**
     * Does nothing without an accessory. Re-fetches the component rather than trusting the stored
     * one.
     */
    private void abortScanning() {
        if (this.accessory == null) {
            return;
        }

        // True when startScanning never stored a component. In that case no scan listener was
        // registered, so handleAborted is called directly below; otherwise it is left to the
        // aborted() callback given to startScanner.
        boolean requested = this.barcodeComponent == null;

        BarcodeAccessoryComponent component = (BarcodeAccessoryComponent) this.accessory.getAccessoryComponent(AccessoryComponentType.BARCODE_SCANNER);
        this.barcodeComponent = component;

        if (component != null) {
            component.abort();

            if (requested) {
                handleAborted();
            }
        } else {
            failNoComponent();
        }
    }

    /**
     * Sets ABORTED without a status-changed event; listeners learn of the abort only through the
     * completion fired after the idle screen.
     */
    private void handleAborted() {
        resetAbortRequest();

        details.setStateDetails(BarcodeScanStateDetails.ABORTED);

        refreshInformation();

        displayIdleScreenThen(new OnFinishedCallback() {
            @Override
            public void onFinished() {
                notifyCompletedAfterAbort();
            }
        });
    }

    /**
     * Maps the current state to a prompt, localizes it and normalizes the lines, so callers must
     * set the state first.
     */
    private void refreshInformation() {
        LocalizationPrompt scannerActivePrompt = BarcodeScanPromptMapper.toPrompt(details.getScanStateDetails());
        String[] scannerTextString = DetailsTextHelper.localize(scannerActivePrompt);
        String[] scannerText = DetailsTextHelper.normalize(scannerTextString);

        details.setInformation(scannerText);
    }

    private void fireStatusChanged() {
        // A copy keeps later state changes from altering what listeners receive after dispatch.
        final BarcodeScanStatus snapshotDetails = new BarcodeScanStatus(details);

        this.eventDispatcher.fire(new Runnable() {
            @Override
            public void run() {
                notifyStatusChanged(snapshotDetails);
            }
        });
    }

    private void fireCompleted() {
        // Same copying as fireStatusChanged, but delivered as onCompleted.
        final BarcodeScanStatus snapshotDetails = new BarcodeScanStatus(details); //snapshot

        this.eventDispatcher.fire(new Runnable() {
            @Override
            public void run() {
                notifyCompleted(snapshotDetails);
            }
        });
    }

    private void failNoComponent() {
        // The message includes the state at the moment no component was found.
        fail(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "No barcode component found " + details.getScanStateDetails()));
    }

    private void resetAbortRequest() {
        this.abortRequested = false;
    }

    private void notifyCompletedAfterAbort() {
        fireCompleted();
    }

    private void notifyCompletedAfterFailure() {
        fireCompleted();
    }

}
