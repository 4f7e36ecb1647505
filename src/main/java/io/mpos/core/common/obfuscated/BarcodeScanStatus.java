/*
 * Mutable status of a barcode scan: state details, display text lines and an error. The coarse
 * state is derived from the details on each read through BarcodeScanState.fromDetails. A new
 * instance starts in INITIALIZED. Snapshots are made with the copy constructor.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.BarcodeScanProcessDetails;
import io.mpos.transactionprovider.BarcodeScanState;
import io.mpos.transactionprovider.BarcodeScanStateDetails;

public class BarcodeScanStatus implements BarcodeScanProcessDetails {

    private BarcodeScanStateDetails stateDetails;

    private String[] information;

    private MposError error;

    public BarcodeScanStatus() {
        this.stateDetails = BarcodeScanStateDetails.INITIALIZED;
    }

    /**
     * Clones the information array so later edits to the source array's elements do not reach the
     * copy; the error object itself is shared.
     */
    public BarcodeScanStatus(BarcodeScanStatus details) {
        this.stateDetails = details.getScanStateDetails();
        this.information = details.getInformation() != null ? (String[]) details.getInformation().clone() : null;
        this.error = details.getError();
    }

    /**
     * Computed on each call, so it always follows the current details.
     */
    public BarcodeScanState getScanState() {
        return BarcodeScanState.fromDetails(stateDetails);
    }

    @Override
    public MposError getError() {
        return this.error;
    }

    public void setError(MposError error) {
        this.error = error;
    }

    @Override
    public String[] getInformation() {
        return this.information;
    }

    public void setStateDetails(BarcodeScanStateDetails stateDetails) {
        this.stateDetails = stateDetails;
    }

    public BarcodeScanStateDetails getScanStateDetails() {
        return this.stateDetails;
    }

    public void setInformation(String[] information) {
        this.information = information;
    }

    @Override
    public BarcodeScanState getState() {
        return this.getScanState();
    }

    @Override
    public BarcodeScanStateDetails getStateDetails() {
        return this.getScanStateDetails();
    }

}
