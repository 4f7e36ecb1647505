/*
 * Mutable holder for the state of a card-read process: a coarse state, a finer detail, an optional
 * error and information text. Fields are changed through setters and read through the
 * getProcessState-style methods, to which the CardProcessDetails getters delegate. The copy
 * constructor lets a caller keep a snapshot of the current values while the original goes on
 * changing.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.CardProcessDetails;
import io.mpos.transactionprovider.CardProcessDetailsState;
import io.mpos.transactionprovider.CardProcessDetailsStateDetails;

import java.util.Arrays;

public class DefaultCardProcessDetails implements CardProcessDetails {

    /**
     * A new instance starts as CREATED with detail INITIALIZED, no error and null information.
     */
    private CardProcessDetailsState state = CardProcessDetailsState.CREATED;
    private CardProcessDetailsStateDetails stateDetails = CardProcessDetailsStateDetails.INITIALIZED;

    private MposError error = null;
    private String[] information = null;

    public DefaultCardProcessDetails(){

    }

    /**
     * Copies the four field values; the information array is taken by reference, so both instances
     * share the same array.
     */
    public DefaultCardProcessDetails(DefaultCardProcessDetails defaultCardProcessDetails){
        this.state = defaultCardProcessDetails.getProcessState();
        this.stateDetails = defaultCardProcessDetails.getProcessStateDetails();

        this.error = defaultCardProcessDetails.getError();
        this.information = defaultCardProcessDetails.getInformation();
    }

    public CardProcessDetailsState getProcessState() {
        return state;
    }

    public void setError(MposError error) {
        this.error = error;
    }

    public void setState(CardProcessDetailsState state) {
        this.state = state;
    }

    public void setStateDetails(CardProcessDetailsStateDetails stateDetails){
        this.stateDetails = stateDetails;
    }

    public void setInformation(String[] information) {
        this.information = information;
    }

    public CardProcessDetailsStateDetails getProcessStateDetails() {
        return this.stateDetails;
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
    public CardProcessDetailsState getState() {
        return getProcessState();
    }

    @Override
    public CardProcessDetailsStateDetails getStateDetails() {
        return getProcessStateDetails();
    }


    @Override
    public String toString() {
        return "DefaultCardProcessDetails{" +
                "mState=" + state +
                ", mStateDetails=" + stateDetails +
                ", mError=" + error +
                ", mInformation=" + Arrays.toString(information) +
                '}';
    }
}
