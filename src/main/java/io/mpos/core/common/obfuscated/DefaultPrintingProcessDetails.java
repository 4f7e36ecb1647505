/*
 * Mutable record of a printing process: state, state detail, error and information text, read
 * through the PrintingProcessDetails getters, which delegate to getProcessState and
 * getProcessStateDetails. The detail is fixed at construction, while state, error and information
 * are set afterwards through setters.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.helper.Helper;
import io.mpos.transactionprovider.PrintingProcessDetails;
import io.mpos.transactionprovider.PrintingProcessDetailsState;
import io.mpos.transactionprovider.PrintingProcessDetailsStateDetails;

import java.util.Arrays;

public class DefaultPrintingProcessDetails implements PrintingProcessDetails {

    /**
     * Fields are package-private, so classes in this package can change them without the setters;
     * state stays null until setState is called.
     */
    PrintingProcessDetailsState state;
    PrintingProcessDetailsStateDetails stateDetails;

    MposError error;
    String[] information;

    public DefaultPrintingProcessDetails(PrintingProcessDetailsStateDetails stateDetails) {
        this.stateDetails = stateDetails;
    }

    public PrintingProcessDetailsState getProcessState() {
        return this.state;
    }

    public void setError(MposError error) {
        this.error = error;
    }

    public void setState(PrintingProcessDetailsState state) {
        this.state = state;
    }

    public void setInformation(String[] information) {
        // Stores the result of Helper.ensureStringArrayWithSize with size 2 instead of the given
        // array, so getInformation returns that result.
        this.information =  Helper.ensureStringArrayWithSize(information, 2);
    }

    public PrintingProcessDetailsStateDetails getProcessStateDetails() {
        return stateDetails;
    }

    @Override
    public MposError getError() {
        return error;
    }

    @Override
    public String[] getInformation() {
        return information;
    }

    @Override
    public PrintingProcessDetailsState getState() {
        return getProcessState();
    }

    @Override
    public PrintingProcessDetailsStateDetails getStateDetails() {
        return getProcessStateDetails();
    }

    @Override
    public String toString() {
        return "DefaultPrintingProcessDetails{" +
                "mDetails=" + stateDetails +
                ", mError=" + error +
                ", mInformation=" + Arrays.toString(information) +
                '}';
    }
}
