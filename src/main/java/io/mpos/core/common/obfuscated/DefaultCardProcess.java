/*
 * Runs one card-read process on an accessory as a chain of asynchronous steps: connect, check for
 * and apply accessory updates, read a card, disconnect or keep the connection, then report
 * completion. Each step starts the next from its listener callback and first checks
 * abortRequested, so an abort that could not be forwarded still stops the chain at the next step.
 * Progress, failures and display text go into a CardProcessDetailsHolder, whose current state also
 * drives canBeAborted and requestAbort. start must be called after construction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.card.CardComponent;
import io.mpos.accessories.components.card.ReadCardListener;
import io.mpos.accessories.components.card.parameters.CardParameters;
import io.mpos.accessories.components.card.parameters.ReadCardParameters;
import io.mpos.accessories.displayupdate.DisplayUpdateSupport;
import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryUpdateListener;
import io.mpos.transactionprovider.CardProcess;
import io.mpos.transactionprovider.CardProcessDetails;
import io.mpos.transactionprovider.CardProcessDetailsState;
import io.mpos.transactionprovider.CardProcessDetailsStateDetails;
import io.mpos.transactionprovider.ReadCardProcessListener;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionState;

public class DefaultCardProcess implements CardProcess,
        ProviderComponentListener {

    private DefaultAccessoryModule accessoryModule;
    private final AccessoryParameters accessoryParameters;
    private CardProcessDetailsHolder processDetailsHolder;
    private CardDetails cardDetails;

    /**
     * Handles of the connect and update sub-processes, kept so requestAbort can forward an abort
     * to the active one; each stays null until its step begins.
     */
    private AccessoryProcess updateProcess, connectProcess;
    /**
     * Set only by requestAbort and never cleared; connectAccessory, updateAccessory and readCard2
     * test it before doing their work.
     */
    private boolean abortRequested;
    private CardComponent cardComponent;
    /**
     * Assigned when the connect succeeds and set to null in releaseAccessory; every path that asks
     * for a disconnect runs only after this has been assigned.
     */
    private Accessory accessory;
    private ProcessTracker processTracker;
    private Provider provider;
    private EventDispatcher eventDispatcher;
    protected final Profiler profiler;

    public DefaultCardProcess(Provider provider, DefaultAccessoryModule accessoryModule, ProcessTracker processTracker, AccessoryParameters accessoryParameters, ReadCardProcessListener readCardProcessListener, Profiler profiler) {
        this.provider = provider;
        this.profiler = profiler;

        // The provider supplies the event dispatcher and receives the listener registration;
        // without it the constructor throws IllegalStateException.
        if (provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }

        // Assumes the provider is a DefaultProvider; any other Provider implementation causes a
        // ClassCastException here.
        eventDispatcher = ((DefaultProvider) provider).getPlatformToolkit().getEventDispatcher();

        this.accessoryModule = accessoryModule;
        this.processTracker = processTracker;
        this.accessoryParameters = accessoryParameters;

        processDetailsHolder = new CardProcessDetailsHolder("CardProcess", this, readCardProcessListener, eventDispatcher);

        // Registration happens at construction, so onDisplayUpdate can forward text from then on;
        // releaseAccessory removes it when the process finishes.
        registerListener();
    }

    /**
     * Records the error in the holder, then either disconnects (which finishes afterwards) or
     * finishes directly; disconnect must only be true once accessory is set.
     */
    private void failProcess(MposError mposError, boolean disconnect) {

        processDetailsHolder.fail(mposError);

        if (disconnect) {
            disconnectAccessory();
        } else {
            finishProcess();
        }
    }

    /**
     * Same shape as failProcess, but reports the ABORTED detail instead of an error.
     */
    private void abortProcess(boolean disconnect) {

        processDetailsHolder.updateStateDetails(CardProcessDetailsStateDetails.ABORTED);

        if (disconnect) {
            disconnectAccessory();
        } else {
            finishProcess();
        }
    }

    private void prepareConnection() {
        // CONNECTING_TO_ACCESSORY is announced only when the accessory is not already connected;
        // connectAccessory runs either way, so an existing connection still passes through the
        // connect listener.
        if (!accessoryModule.isConnected(accessoryParameters)) {
            processDetailsHolder.updateStateDetails(CardProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY);
        }
        connectAccessory();
    }

    private void connectAccessory() {
        // No connection exists yet, so the abort finishes without trying to disconnect.
        if (abortRequested) {
            abortProcess(false);
            return;
        }

        connectProcess = accessoryModule.connectToAccessory(accessoryParameters, new AccessoryConnectListener() {
            @Override
            public void onCompleted(AccessoryProcess originalParameters, Accessory accessory, AccessoryProcessDetails processDetails) {
                // Outcomes are checked in order: ABORTED ends as aborted, FAILED with a non-null
                // error ends as failed, and anything else is treated as a successful connection.
                if (processDetails.getState() == AccessoryProcessDetailsState.ABORTED) {
                    Log.i("CardProcess", "accessory cancel connect success");
                    abortProcess(false);

                } else if (processDetails.getState() == AccessoryProcessDetailsState.FAILED && processDetails.getError() != null) {
                    Log.i("CardProcess", "accessory connect failure");
                    MposError mposError = processDetails.getError();
                    failProcess(mposError, false);

                } else {
                    Log.i("CardProcess", "accessory connect success");
                    DefaultCardProcess.this.accessory = accessory;
                    // A null card component means the accessory cannot read cards; the process
                    // then fails with ACCESSORY_COMPONENT_NOT_FOUND and disconnects, because the
                    // connection was already made.
                    cardComponent = (CardComponent) DefaultCardProcess.this.accessory.getAccessoryComponent(AccessoryComponentType.CARD);
                    if (cardComponent != null) {
                        updateAccessory();
                    } else {
                        MposError mposError = new DefaultMposError(
                                ErrorType.ACCESSORY_COMPONENT_NOT_FOUND,
                                "Accessory " + DefaultCardProcess.this.accessory.getType() + " does not support reading loyalty cards"
                        );
                        failProcess(mposError, true);
                    }
                }
            }

            @Override
            public void onStatusChanged(AccessoryProcess originalParameters, Accessory accessory, AccessoryProcessDetails processDetails) { }
        });
    }

    private void updateAccessory() {
        // From this step on an accessory is connected, so aborts and failures pass disconnect =
        // true.
        if(abortRequested){
            abortProcess(true);
            return;
        }

        updateProcess = accessoryModule.updateAccessory(accessory, new AccessoryUpdateListener() {
            @Override
            public void onStatusChanged(AccessoryProcess originalAccessory, Accessory accessory, AccessoryProcessDetails status) {
                // Maps update sub-process details onto card-process details so the listener sees
                // the checking and updating phases; any other detail leaves the card-process state
                // unchanged.
                switch (status.getStateDetails())
                {
                    case CHECKING_FOR_UPDATE:
                        processDetailsHolder.updateStateDetails(CardProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE);
                        break;
                    case UPDATING_ACCESSORY:
                        processDetailsHolder.updateStateDetails(CardProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_UPDATING);
                        break;
                }
            }

            @Override
            public void onCompleted(AccessoryProcess originalAccessory, Accessory accessory, AccessoryProcessDetails status) {
                if (status.getState() == AccessoryProcessDetailsState.ABORTED) {
                    Log.i("CardProcess", "accessory update cancelled");
                    abortProcess(true);

                } else if (status.getState() == AccessoryProcessDetailsState.FAILED && status.getError() != null) {
                    Log.i("CardProcess", "accessory update failed: " + status.getError());
                    MposError mposError = status.getError();
                    failProcess(mposError, true);

                } else {
                    Log.i("CardProcess", "accessory update success");
                    // Completion that is neither ABORTED nor FAILED with an error moves on to
                    // reading the card.
                    readCard2();
                }
            }
        });
    }

    private void readCard2() {
        if(abortRequested){
            abortProcess(true);
            return;
        }

        processDetailsHolder.updateStateDetails(CardProcessDetailsStateDetails.WAITING_FOR_CARD_PRESENTATION);

        ReadCardParameters parameters = new CardParameters.Builder()
                .readCard()
                .build();

        // The outcomes follow the other steps: failure fails with disconnect, aborted aborts with
        // disconnect, and success records COMPLETED and the card details, then disconnects.
        cardComponent.readCard(parameters, new ReadCardListener() {
            @Override
            public void failure(MposError error) {
                Log.i("CardProcess", "read card failure:" + error);
                failProcess(error, true);
            }

            @Override
            public void success(CardDetails cardDetails) {
                Log.i("CardProcess", "read card success");
                processDetailsHolder.updateStateDetails(CardProcessDetailsStateDetails.COMPLETED);
                // cardDetails stays null unless this callback runs, so getCardDetails returns null
                // after a failure or abort.
                DefaultCardProcess.this.cardDetails = cardDetails;
                disconnectAccessory();
            }

            @Override
            public void aborted() {
                Log.i("CardProcess", "read card aborted");
                abortProcess(true);
            }
        });
    }

    private void disconnectAccessory() {
        // With keepAlive set, the connection stays open unless the accessory reports
        // CONNECTED_BUT_UNAVAILABLE. For example, keepAlive true and CONNECTED finishes at once,
        // while keepAlive false always disconnects first.
        if (accessoryParameters.isKeepAlive() && accessory.getConnectionState() != AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
            finishProcess();
            return;
        }

        accessoryModule.disconnectFromAccessory(accessory, new AccessoryDisconnectListener2() {
            @Override
            public void onCompleted(AccessoryProcess originalAccessory, Accessory accessory, AccessoryProcessDetails status) {
                if (status.getError() != null) {
                    Log.i("CardProcess", "accessory disconnect failure: " + status.getError());
                } else {
                    Log.i("CardProcess", "accessory disconnect success");
                }
                // A disconnect error is only logged; the outcome already recorded in the holder
                // stands, and the process finishes either way.
                finishProcess();
            }

            @Override
            public void onStatusChanged(AccessoryProcess originalAccessory, Accessory accessory, AccessoryProcessDetails status) { }
        });
    }

    private void registerListener() {
        provider.addProviderComponentListener(this);
    }

    private void unregisterListener() {
        provider.removeProviderComponentListener(this);
    }

    /**
     * Single exit for every path: closes the profiler measurement opened in start, then releases
     * resources before the holder's complete call.
     */
    private void finishProcess() {
        profiler.endMeasurement(Profiler.Category.TRANSACTION_PROVIDER_CARD_PROCESS, "completed read card");
        profiler.persistFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

        releaseAccessory();
        processDetailsHolder.complete();
    }

    /**
     * Undoes what construction and start set up: drops the accessory reference, removes the
     * provider listener and clears the tracker's ongoing flag.
     */
    private void releaseAccessory() {
        accessory = null;
        unregisterListener();
        processTracker.setCardProcessOngoing(false);
    }

    /**
     * Resets profiling for this trigger source and marks a card process as ongoing before the
     * connect chain begins; all further progress arrives through callbacks.
     */
    public void start() {
        profiler.resetFromTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);
        profiler.beginMeasurement(Profiler.Category.TRANSACTION_PROVIDER_CARD_PROCESS, "starting reading card using DefaultCardProcess");

        processTracker.setCardProcessOngoing(true);
        prepareConnection();
    }

    @Override
    public boolean canBeAborted() {
        // Only CONNECTING_TO_ACCESSORY and WAITING_FOR_CARD_PRESENTATION allow aborting; every
        // other state returns false.
        CardProcessDetailsState detailsState = processDetailsHolder.getState().getProcessState();

        switch (detailsState)
        {
            case CONNECTING_TO_ACCESSORY:
            case WAITING_FOR_CARD_PRESENTATION:
                return true;
        }
        return false;
    }

    @Override
    public CardDetails getCardDetails() {
        return cardDetails;
    }

    @Override
    public void onAccessoryStateChange(Accessory accessory, AccessoryState newState) { }

    /**
     * Keeps the current state and detail but replaces the information text with the accessory's
     * display lines, formatted by DetailsTextHelper.formatLines.
     */
    @Override
    public void onDisplayUpdate(String[] text, DisplayUpdateType displayUpdateType, DisplayUpdateSupport displayUpdateSupport) {
        CardProcessDetails cardProcessDetails = processDetailsHolder.getState();
        processDetailsHolder.updateState(cardProcessDetails.getState(), cardProcessDetails.getStateDetails(), DetailsTextHelper.formatLines(text));
    }

    @Override
    public void onTransactionStateChange(Transaction transaction, TransactionState transactionState, boolean accessoryAttached) { }


    @Override
    public boolean requestAbort() {
        // A second request returns false, because abortRequested is already set.
        if (canBeAborted() && !abortRequested) {
            abortRequested = true;

            CardProcessDetailsState state = processDetailsHolder.getState().getProcessState();
            CardProcessDetailsStateDetails stateDetails = processDetailsHolder.getState().getProcessStateDetails();

            // The abort goes to the part matching the current detail: the connect process while
            // connecting, the update process while checking for updates, the card component while
            // waiting for a card. In other details, such as CONNECTING_TO_ACCESSORY_UPDATING, only
            // the flag is set and the next step's check ends the process.
            if (state == CardProcessDetailsState.CONNECTING_TO_ACCESSORY) {
                if(stateDetails == CardProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY && connectProcess != null && connectProcess.canBeAborted()){
                    connectProcess.requestAbort();
                } else if(stateDetails == CardProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_CHECKING_FOR_UPDATE &&
                        updateProcess != null && updateProcess.canBeAborted()){
                    updateProcess.requestAbort();
                }
            } else if (state == CardProcessDetailsState.WAITING_FOR_CARD_PRESENTATION) {
                if(cardComponent != null){
                    cardComponent.abort();
                }
            }
            // True means the abort was accepted, not that the process has stopped; the final
            // outcome still arrives through the holder.
            return true;
        }
        return false;
    }

}
