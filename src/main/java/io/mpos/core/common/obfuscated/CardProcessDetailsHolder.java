/*
 * Holds the mutable details of a card-reading process and reports them to a
 * ReadCardProcessListener on behalf of the given CardProcess. Each update overwrites state,
 * details, text and error together. postState and complete copy the details and dispatch the copy
 * through the event dispatcher, so listeners see the values as they were when posted. Display text
 * comes from mapping the detail state to a localization prompt.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.transactionprovider.CardProcess;
import io.mpos.transactionprovider.CardProcessDetails;
import io.mpos.transactionprovider.CardProcessDetailsState;
import io.mpos.transactionprovider.CardProcessDetailsStateDetails;
import io.mpos.transactionprovider.ReadCardProcessListener;

import java.util.Arrays;

/**
 * This holds the card process details and represents the state of the reading process.
 * It is able to fire or complete an ongoing process.
 */
public class CardProcessDetailsHolder {

    /**
     * A single instance updated in place; only copies are handed to listeners.
     */
    private DefaultCardProcessDetails state;

    private String label;

    private ReadCardProcessListener readListener;

    private EventDispatcher eventDispatcher;

    private CardProcess cardProcess;

    public CardProcessDetailsHolder(String label, CardProcess cardProcess, ReadCardProcessListener readListener, EventDispatcher eventDispatcher) {
        this.label = label;
        this.cardProcess = cardProcess;
        this.readListener = readListener;
        this.eventDispatcher = eventDispatcher;
        this.state = new DefaultCardProcessDetails();
    }

    private void notifyStatusChanged(CardProcessDetails stateDetails) {
        this.readListener.onStatusChanged(cardProcess, stateDetails);
    }

    private void postState() {
        String message = "posting new state:" + getState().getProcessState() + "::" + getState().getProcessStateDetails() + " error=" + getState().getError() + " information=" + Arrays.toString(getState().getInformation());
        // The copy is taken before dispatch so updates made before the runnable runs are not seen.
        final CardProcessDetails posted = new DefaultCardProcessDetails(this.state);
        this.eventDispatcher.fire(new Runnable() {
            @Override
            public void run() {
                notifyStatusChanged(posted);
            }
        });
    }

    private void notifyCompleted(CardProcessDetails stateDetails) {
        this.readListener.onCompleted(cardProcess, stateDetails);
    }

    public DefaultCardProcessDetails getState() {
        return this.state;
    }

    /**
     * The error type's key is localized as centered lines, which are passed as arguments into the
     * FAILED prompt's text. The text is then normalized, FAILED is stored with the error, and the
     * change is posted.
     */
    public void fail(MposError error) {
        LocalizationPrompt prompt = ProcessStateMapper.getCardPrompt(CardProcessDetailsStateDetails.FAILED);
        String[] errorStrings = LocalizationServer.getInstance().getCenteredLocalizationError(new LocalizationPromptParameters.Builder(error.getErrorType().getKey()).build());
        String[] rawInformation = DetailsTextHelper.localize(new LocalizationPromptParameters.Builder(prompt).arguments(errorStrings).build());
        String[] information = DetailsTextHelper.normalize(rawInformation);

        updateState(CardProcessDetailsState.FAILED, CardProcessDetailsStateDetails.FAILED, information, error);

        postState();
    }

    public void updateState(CardProcessDetailsState state, CardProcessDetailsStateDetails stateDetails) {
        LocalizationPrompt prompt = ProcessStateMapper.getCardPrompt(stateDetails);
        // When the mapper gives null or NONE, nothing is stored or posted, so the previous state
        // stays visible.
        if (prompt != null && prompt != LocalizationPrompt.NONE) {
            String[] rawInformation = DetailsTextHelper.localize(prompt);
            String[] information = DetailsTextHelper.normalize(rawInformation);
            updateState(state, stateDetails, information);
        }
    }

    /**
     * Clears any earlier error, then posts the change.
     */
    public void updateState(CardProcessDetailsState state, CardProcessDetailsStateDetails stateDetails, String[] information) {
        updateState(state, stateDetails, information, null);

        postState();
    }

    /**
     * Stores the values only and posts nothing; callers such as fail must call postState
     * themselves.
     */
    public void updateState(CardProcessDetailsState state, CardProcessDetailsStateDetails stateDetails, String[] information, MposError error) {
        this.state.setState(state);
        this.state.setStateDetails(stateDetails);
        this.state.setInformation(information);
        this.state.setError(error);
    }

    public void updateStateDetails(CardProcessDetailsStateDetails newState) {
        // The coarse state is derived from the detail state, so the two cannot disagree.
        updateState(ProcessStateMapper.getCardState(newState), newState);
    }

    /**
     * Fires onCompleted with a copy of the current details without changing them.
     */
    public void complete() {
        String message = "completing:" + getState().getProcessState() + "::" + getState().getProcessStateDetails() + " information=" + Arrays.toString(getState().getInformation());

        final CardProcessDetails posted = new DefaultCardProcessDetails(this.state);
        this.eventDispatcher.fire(new Runnable() {
            @Override
            public void run() {
                notifyCompleted(posted);
            }
        });
    }

}
