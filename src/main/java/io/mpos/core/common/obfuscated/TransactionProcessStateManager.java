/*
 * Holds the current TransactionProcessDetails of one process and turns state changes into
 * localized listener callbacks. Most changes go through postState, which logs the new details,
 * stores them and fires onStatusChanged through the EventDispatcher. updateState is the exception:
 * it replaces the details without notifying anyone. Information text comes from the prompt that
 * ProcessStateMapper gives for the state details, resolved by promptResolver and formatted by
 * DetailsTextHelper. Until setTransaction is called the transaction is null, so workflow lookups
 * use getWorkflowOrNull. dispatchRegisteredEvent and dispatchCompletedEvent fire the final
 * callbacks.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.RegisteringTransactionProcessListener;
import io.mpos.transactionprovider.TransactionInformation;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionWorkflowType;

import java.util.Arrays;

public class TransactionProcessStateManager {
    /**
     * Null until setTransaction is called. Workflow and type lookups then pass null into the
     * sub-prompt builder.
     */
    private Transaction transaction;
    private String logTag;
    private TransactionProcess process;
    private BasicTransactionProcessListener listener;
    private EventDispatcher eventDispatcher;
    /**
     * Replaced as a whole on every change and never mutated in place. It starts as CREATED and
     * INITIALIZED with two null information entries.
     */
    private DefaultTransactionProcessDetails details;
    private final LocalizationPromptResolver promptResolver;

    public TransactionProcessStateManager(String logTag,
                                          TransactionProcess process,
                                          EventDispatcher eventDispatcher,
                                          BasicTransactionProcessListener listener) {
        // Uses a prompt resolver backed by the LocalizationServer singleton.
        this(logTag, process, eventDispatcher, listener, new DefaultLocalizationPromptResolver(LocalizationServer.getInstance()));
    }

    public TransactionProcessStateManager(String logTag, TransactionProcess process, EventDispatcher eventDispatcher, BasicTransactionProcessListener listener, LocalizationPromptResolver promptResolver) {
        this.logTag = logTag;
        this.process = process;
        this.listener = listener;
        this.eventDispatcher = eventDispatcher;
        // process must be non-null here. canBeAborted is read again for every new details object,
        // so each state carries its own snapshot of it.
        this.details = new DefaultTransactionProcessDetails(TransactionProcessDetailsState.CREATED, TransactionProcessDetailsStateDetails.INITIALIZED, new String[2], this.process.canBeAborted());
        this.promptResolver = promptResolver;
    }

    private void postState(final DefaultTransactionProcessDetails details) {
        Log.i(logTag, "posting new state:" + details.getProcessState() + "::" + details.getProcessStateDetails() + " error=" + details.getError() + " information=" + Arrays.toString(details.getInformation()));
        // The field is stored before dispatch, so getDetails already returns the new state even if
        // the callback runs later.
        this.details = details;
        // The lambda captures this details object, so each callback sees its own snapshot even
        // after later posts. The process and transaction are read only when the callback runs.
        eventDispatcher.fire(() -> notifyStatusChanged(details));
    }

    private void notifyStatusChanged(DefaultTransactionProcessDetails details) {
        listener.onStatusChanged(process, transaction, details);
    }

    private String[] copyInformation() {
        // Copies the array so that new details do not share an information array with the old
        // ones.
        return Arrays.copyOf(details.getInformation(), details.getInformation().length);
    }

    private void notifyCompleted() {
        this.listener.onCompleted(process, transaction, details);
    }

    private void notifyRegistered() {
        ((RegisteringTransactionProcessListener) this.listener).onRegistered(process, transaction);
    }

    public TransactionProcessDetails getDetails() {
        return details;
    }

    public synchronized void updateWithError(final MposError error, boolean inconclusive, final TransactionType transactionType) {
        // The workflow comes from the current transaction, or is null before one is set.
        updateWithErrorForWorkflow(error, inconclusive, transactionType, DefaultTransaction.getWorkflowOrNull(transaction));
    }

    public synchronized void updateWithErrorForWorkflow(final MposError error,
                                                        boolean inconclusive,
                                                        final TransactionType transactionType,
                                                        TransactionWorkflowType workflowType) {
        // The inconclusive flag picks INCONCLUSIVE for both state and details, otherwise FAILED
        // for both.
        TransactionProcessDetailsStateDetails stateDetails = inconclusive ? TransactionProcessDetailsStateDetails.INCONCLUSIVE : TransactionProcessDetailsStateDetails.FAILED;
        TransactionProcessDetailsState state = inconclusive ? TransactionProcessDetailsState.INCONCLUSIVE : TransactionProcessDetailsState.FAILED;
        LocalizationPrompt prompt = ProcessStateMapper.getTransactionPrompt(stateDetails);
        // error must be non-null. Its type key is localized first, and the resulting lines become
        // the arguments of the prompt for the failed or inconclusive state.
        String[] localizedError = LocalizationServer.getInstance().getCenteredLocalizationError(new LocalizationPromptParameters.Builder(error.getErrorType().getKey()).subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType).build());
        LocalizationPromptParameters promptParameters = new LocalizationPromptParameters.Builder(prompt).subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType).arguments(localizedError).build();
        String[] localizedArguments = promptResolver.resolve(promptParameters);
        localizedArguments = DetailsTextHelper.format(localizedArguments);
        // The error is kept in the details, so hasError returns true afterwards.
        postState(new DefaultTransactionProcessDetails(state, stateDetails, localizedArguments, error, process.canBeAborted()));
    }

    public void updateState(final TransactionProcessDetailsState state, final TransactionProcessDetailsStateDetails stateDetails) {
        // Replaces the details silently: nothing is logged or fired. The information lines and
        // transaction information carry over.
        this.details = new DefaultTransactionProcessDetails(state, stateDetails, copyInformation(), details.getTransactionInformation(), process.canBeAborted());
    }

    public void updateStateWithArgument(final TransactionProcessDetailsState state, final TransactionProcessDetailsStateDetails stateDetails, String argument) {
        LocalizationPrompt prompt = ProcessStateMapper.getTransactionPrompt(stateDetails);
        // With no prompt for these details the call returns early, and the state is left as it
        // was.
        if (prompt == null || prompt == LocalizationPrompt.NONE) {
            return;
        }
        // The single argument is inserted without a sub-prompt for transaction type or workflow.
        LocalizationPromptParameters parameters = new LocalizationPromptParameters.Builder(prompt).arguments(argument).build();
        String[] information = DetailsTextHelper.format(promptResolver.resolve(parameters));
        setState(state, stateDetails, information);
    }

    public void updateStateForType(final TransactionProcessDetailsState state, final TransactionProcessDetailsStateDetails stateDetails, TransactionType transactionType) {
        updateStateForTypeAndWorkflow(state, stateDetails, transactionType, DefaultTransaction.getWorkflowOrNull(transaction));
    }

    public void updateStateForTypeAndWorkflow(final TransactionProcessDetailsState state, final TransactionProcessDetailsStateDetails stateDetails, TransactionType transactionType, TransactionWorkflowType workflowType) {
        LocalizationPrompt prompt = ProcessStateMapper.getTransactionPrompt(stateDetails);
        // As in updateStateWithArgument, a missing prompt means the state does not change.
        if (prompt == null || prompt == LocalizationPrompt.NONE) {
            return;
        }
        LocalizationPromptParameters promptParameters = new LocalizationPromptParameters.Builder(prompt).subPromptFromTransactionTypeAndWorkflowType(transactionType, workflowType).build();
        String[] localizedInformation = promptResolver.resolve(promptParameters);
        localizedInformation = DetailsTextHelper.format(localizedInformation);
        setState(state, stateDetails, localizedInformation);
    }

    public synchronized void setState(final TransactionProcessDetailsState state,
                                      final TransactionProcessDetailsStateDetails stateDetails,
                                      final String[] information) {
        // Posts details without any transaction information or error.
        postState(new DefaultTransactionProcessDetails(state, stateDetails, information, process.canBeAborted()));
    }

    public void updateStateDetailsForType(TransactionProcessDetailsStateDetails stateDetails, TransactionType transactionType) {
        // The state is derived from the details. updateStateForType then skips the change when no
        // prompt exists.
        TransactionProcessDetailsState transactionProcessDetailsState = ProcessStateMapper.getTransactionState(stateDetails);
        updateStateForType(transactionProcessDetailsState, stateDetails, transactionType);
    }

    public void updateStateDetailsWithArguments(TransactionProcessDetailsStateDetails stateDetails, String[] information) {
        TransactionProcessDetailsState transactionProcessDetailsState = ProcessStateMapper.getTransactionState(stateDetails);
        // The information is posted as given, without localization or formatting, and this always
        // posts.
        setState(transactionProcessDetailsState, stateDetails, information);
    }

    public synchronized void setStateDetailsWithInformation(final TransactionProcessDetailsStateDetails stateDetails,
                                                            final String[] information,
                                                            final TransactionInformation transactionInformation) {
        // Null information keeps a copy of the previous lines, so only the state and the
        // transaction information change.
        String[] newInformation = information == null ? copyInformation() : information;
        postState(new DefaultTransactionProcessDetails(ProcessStateMapper.getTransactionState(stateDetails), stateDetails, newInformation, transactionInformation, process.canBeAborted()));
    }

    /**
     * Takes a TransactionProcessListener, while the constructor accepts any
     * BasicTransactionProcessListener.
     */
    public void setListener(TransactionProcessListener listener) {
        this.listener = listener;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Keeps the current state, state details and error and rebuilds only the information text. The
     * lines resolved for promptName become the arguments of the current state's prompt; a null
     * promptName passes null arguments.
     */
    public synchronized void updatePromptForType(final TransactionType type, String promptName) {
        String[] promptArguments = null;
        if (promptName != null) {
            LocalizationPromptParameters parameters = new LocalizationPromptParameters.Builder(promptName).subPromptFromTransactionTypeAndWorkflowType(type, DefaultTransaction.getWorkflowOrNull(transaction)).build();
            promptArguments = promptResolver.resolve(parameters);
        }
        final LocalizationPrompt prompt = ProcessStateMapper.getTransactionPrompt(details.getProcessStateDetails());
        // If the current state has no prompt, the posted information is two null entries.
        String[] localizedInformation = new String[2];
        if (prompt != null && prompt != LocalizationPrompt.NONE) {
            LocalizationPromptParameters parameters = new LocalizationPromptParameters.Builder(prompt).subPromptFromTransactionTypeAndWorkflowType(type, DefaultTransaction.getWorkflowOrNull(transaction)).arguments(promptArguments).build();
            localizedInformation = promptResolver.resolve(parameters);
            localizedInformation = DetailsTextHelper.format(localizedInformation);
        }
        postState(new DefaultTransactionProcessDetails(details.getProcessState(), details.getProcessStateDetails(), localizedInformation, details.getError(), process.canBeAborted()));
    }

    public synchronized void updatePromptArguments(String[] arguments) {
        final LocalizationPrompt prompt = ProcessStateMapper.getTransactionPrompt(details.getProcessStateDetails());
        String[] localizedInformation = new String[2];
        // The type and workflow both come from the transaction and are null before setTransaction.
        TransactionType type = transaction != null ? transaction.getType() : null;
        TransactionWorkflowType workflowType = DefaultTransaction.getWorkflowOrNull(transaction);
        if (prompt != null && prompt != LocalizationPrompt.NONE) {
            LocalizationPromptParameters parameters = new LocalizationPromptParameters.Builder(prompt).subPromptFromTransactionTypeAndWorkflowType(type, workflowType).arguments(arguments).build();
            localizedInformation = promptResolver.resolve(parameters);
            localizedInformation = DetailsTextHelper.format(localizedInformation);
        }
        postState(new DefaultTransactionProcessDetails(details.getProcessState(), details.getProcessStateDetails(), localizedInformation, details.getError(), process.canBeAborted()));
    }

    public synchronized void updateArguments(String[] arguments) {
        // The arguments are posted raw, without localization or formatting, and replace the
        // previous lines.
        postState(new DefaultTransactionProcessDetails(details.getProcessState(), details.getProcessStateDetails(), arguments, details.getError(), process.canBeAborted()));
    }

    public boolean hasError() {
        // True after updateWithError until a post that drops the error; the prompt and argument
        // updates keep it.
        return details.getError() != null;
    }

    public synchronized void dispatchRegisteredEvent() {
        String stateDetails = "registered:" + getDetails().getState() + "::" + getDetails().getStateDetails() + " information=" + Arrays.toString(getDetails().getInformation());
        // Listeners without registration support receive nothing.
        if (listener instanceof RegisteringTransactionProcessListener) {
            eventDispatcher.fire(this::notifyRegistered);
        }
    }

    public synchronized void dispatchCompletedEvent() {
        String stateDetails = "completing:" + getDetails().getState() + "::" + getDetails().getStateDetails() + " information=" + Arrays.toString(getDetails().getInformation());
        // notifyCompleted reads the details field only when the dispatcher runs it, so a state
        // posted in between is the one delivered.
        eventDispatcher.fire(this::notifyCompleted);
    }
}
