/*
 * Simulates a barcode scanner whose outcome comes from a mock configuration. startScanner reports
 * ready at once. After the configured long delay, a background task then runs the chosen behavior:
 * one or ten scans of a fixed value, a failure, or an abort. abort also waits the long delay
 * before it clears the scanning flag and notifies the listener. The scan loop checks that flag
 * before each scan, so an abort that lands mid-run stops the remaining scans.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.barcode.BarcodeAccessoryComponent;
import io.mpos.accessories.components.barcode.BarcodeDetails;
import io.mpos.accessories.components.barcode.StartScanListener;
import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.errors.DefaultMposError;

public class MockBarcodeScanner implements BarcodeAccessoryComponent {

    private final MockConfiguration configuration;
    private final DelayConfig delayConfig;
    private final MockDelay delay;

    private StartScanListener scanListener;
    /**
     * True only while the scan behavior runs. It is set after the start delay, so isBusy reports
     * false between startScanner and that point.
     */
    private boolean scanning;

    public MockBarcodeScanner(MockConfiguration configuration, MockDelay delay, DelayConfig delayConfig) {
        this.configuration = configuration;
        this.delay = delay;
        this.delayConfig = delayConfig;
    }

    @Override
    public void abort() {
        scheduleFinish(this::abortScan);
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.BARCODE_SCANNER;
    }

    @Override
    public boolean isBusy() {
        return scanning;
    }

    @Override
    public void startScanner(StartScanParameters parameters, StartScanListener listener) {
        scanListener = listener;
        scanListener.ready();

        // The delay before the behavior runs comes from delayConfig, not from the MockDelay used
        // between scans.
        scheduleFinish(this::runScanBehavior);
    }

    private void abortScan() {
        scanning = false;
        if (scanListener != null) {
            scanListener.aborted();
        }
    }

    private void scheduleFinish(FinishCallback callback) {
        Task.delay(delayConfig.getMockDelayLong())
                .continueWith(task -> {
                    callback.onFinish();
                    return null;
                });
    }

    private void runScanBehavior() {
        this.scanning = true;

        int numberOfScans;
        switch (configuration.getBarcodeScannerBehavior()) {
            case SUCCESSFUL_SINGLE_SCAN:
                numberOfScans = 1;
                break;
            case SUCCESSFUL_MULTIPLE_SCANS:
                // With ten scans, the short delay after each scan gives a pending abort time to
                // clear the flag and end the loop early.
                numberOfScans = 10;
                break;
            case FAILED:
                scanListener.failure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Some error"));
                numberOfScans = 0;
                break;
            case ABORTED:
                scanListener.aborted();
                numberOfScans = 0;
                break;
            default:
                numberOfScans = 0;
                break;
        }

        for (int i = 0; i < numberOfScans; i++) {
            // Checked before each scan, so an abort that cleared the flag ends the run without
            // further scan callbacks.
            if (!this.scanning) {
                return;
            }

            scanListener.scan(new BarcodeDetails("A0B1"));
            delay.waitDelayShort(Breakpoint.START_SCANNER);
        }

        this.scanning = false;
    }

    private interface FinishCallback {
        void onFinish();
    }

}
