/*
 * Snapshot of a transaction process: its state, state detail, information text, contactless
 * indicator information, an optional error, and whether the process can be aborted. All fields are
 * final and set once. Every constructor passes through the six-argument one, filling a missing
 * TransactionInformation with DefaultTransactionInformation.DISABLED and a missing error with
 * null. equals and hashCode use only state, detail, error and information, so snapshots that
 * differ only in transactionInformation or abortable are equal.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.helper.Helper;
import io.mpos.transactionprovider.TransactionInformation;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;

import java.util.Arrays;

public class DefaultTransactionProcessDetails implements TransactionProcessDetails {

    private final TransactionProcessDetailsState state;
    private final TransactionProcessDetailsStateDetails stateDetails;
    private final String[] information;
    private final TransactionInformation transactionInformation;
    private final MposError error;
    private final boolean abortable;

    /**
     * Form that carries an error; transactionInformation defaults to DISABLED.
     */
    public DefaultTransactionProcessDetails(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, String[] information, MposError error, boolean abortable) {
        this(state, stateDetails, information, DefaultTransactionInformation.DISABLED, error, abortable);
    }

    /**
     * Form without an error: null is passed on, so getError returns null.
     */
    public DefaultTransactionProcessDetails(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, String[] information, TransactionInformation transactionInformation, boolean abortable) {
        this(state, stateDetails, information,transactionInformation, null, abortable) ;
    }

    public DefaultTransactionProcessDetails(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, String[] information, TransactionInformation transactionInformation, MposError error, boolean abortable) {
        this.state = state;
        this.stateDetails = stateDetails;
        // Stores the result of Helper.ensureStringArrayWithSize with size 2 rather than the
        // caller's array.
        this.information =  Helper.ensureStringArrayWithSize(information, 2);
        this.transactionInformation = transactionInformation;
        this.error = error;
        this.abortable = abortable;
    }

    /**
     * Shortest form; for example (state, details, info, false) becomes (state, details, info,
     * DISABLED, null, false).
     */
    public DefaultTransactionProcessDetails(TransactionProcessDetailsState state, TransactionProcessDetailsStateDetails stateDetails, String[] information,boolean abortable) {
       this(state, stateDetails, information, DefaultTransactionInformation.DISABLED, null, abortable);
    }

    public TransactionProcessDetailsState getProcessState() {
        return state;
    }

    public TransactionProcessDetailsStateDetails getProcessStateDetails() {
        return stateDetails;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DefaultTransactionProcessDetails that = (DefaultTransactionProcessDetails) o;

        // State and detail are compared by reference, error with equals when present, and
        // information element by element.
        if (state != that.state) return false;
        if (stateDetails != that.stateDetails) return false;
        if (error != null ? !error.equals(that.error) : that.error != null) return false;
        return Arrays.equals(information, that.information);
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
    public TransactionProcessDetailsState getState() {
        return getProcessState();
    }

    @Override
    public TransactionProcessDetailsStateDetails getStateDetails() {
        return getProcessStateDetails();
    }

    @Override
    public TransactionInformation getTransactionInformation() {
        return transactionInformation;
    }

    @Override
    public int hashCode() {
        // Built from the same four fields as equals, each null contributing 0, with the 31
        // multiplier, so equal snapshots hash alike.
        int result = state != null ? state.hashCode() : 0;
        result = 31 * result + (stateDetails != null ? stateDetails.hashCode() : 0);
        result = 31 * result + (error != null ? error.hashCode() : 0);
        result = 31 * result + (information != null ? Arrays.hashCode(information) : 0);
        return result;
    }

    @Override
    public boolean isAbortable() {
        return abortable;
    }

    @Override
    public String toString() {
        return "DefaultTransactionProcessDetails{" +
                "state=" + state +
                ", details=" + stateDetails +
                ", error=" + error +
                ", information=" + Arrays.toString(information) +
                ", contactlessStatus=" + transactionInformation +
                '}';
    }
}
