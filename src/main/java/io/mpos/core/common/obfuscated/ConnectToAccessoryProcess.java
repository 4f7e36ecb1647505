/*
 * Turns the provider's connection callbacks into one accessory process with a single outcome.
 * start() reports CONNECTING_TO_ACCESSORY, subscribes connectionListener and asks the provider to
 * connect. The success or failure arrives in that listener, which either issues one further
 * connect or calls finish. setState and finish store the latest details for getDetails and hand
 * the caller's callbacks to the event dispatcher. finish also unsubscribes from the provider, and
 * the completed notification clears connectListener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.StartableAccessoryProcess;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;

/**
 * One-shot process that connects to the accessory of the parameters and reports progress and the
 * final result to the listener through the event dispatcher. A failed connect is tried once more
 * (CONNECTING_TO_ACCESSORY_RETRYING) unless the process was built without reconnection or its
 * reconnect was cancelled. Abort is not supported.
 */
public class ConnectToAccessoryProcess implements StartableAccessoryProcess {

    private static final String TAG = "ConnectToAccessoryProcess";

    private final Provider provider;
    private final EventDispatcher eventDispatcher;
    private final DefaultAccessoryModule accessoryModule;
    private final AccessoryParameters accessoryParameters;
    /**
     * Set only by the six-argument constructor; the five-argument one passes false, which allows
     * the retry.
     */
    private final boolean withoutReconnection;

    private AccessoryConnectListener connectListener;
    private AccessoryProcessDetails currentDetails;
    private Accessory accessory;
    /**
     * Set on the failure that triggers the retry, so a process retries at most once: a second
     * failure always finishes with FAILED.
     */
    private boolean retried;
    /**
     * Volatile because cancelReconnect may run on a thread other than the one delivering provider
     * callbacks, and the failure handler must see the flag.
     */
    private volatile boolean reconnectCancelled;

    private final AccessoryConnectionStateListener connectionListener = new AccessoryConnectionStateListener() {

        @Override
        public void onAccessoryConnectSuccess(Accessory connectedAccessory) {
            Log.i(TAG, "accessory connection success");
            // The accessory from the callback replaces whatever connectToAccessory returned, so
            // the listener receives this one.
            accessory = connectedAccessory;
            finish(createDetails(AccessoryProcessDetailsStateDetails.COMPLETED, null));
        }

        @Override
        public void onAccessoryConnectFailure(MposError error) {
            Log.i(TAG, "accessory connection failed: " + error);
            // connectionListener stays subscribed during the retry, so the second attempt's result
            // comes back to this same handler.
            if (!withoutReconnection && !retried && !reconnectCancelled) {
                retried = true;
                setState(AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY_RETRYING);
                accessory = provider.connectToAccessory(accessoryParameters);
            } else {
                finish(createDetails(AccessoryProcessDetailsStateDetails.FAILED, error));
            }
        }

        @Override
        public void onAccessoryCancelConnectSuccess(Accessory accessory) {
        }

        @Override
        public void onAccessoryCancelConnectFailure(Accessory accessory, MposError error) {
        }

        @Override
        public void onAccessoryDisconnectSuccess(Accessory accessory) {
        }

        @Override
        public void onAccessoryDisconnectFailure(Accessory accessory, MposError error) {
        }
    };

    public ConnectToAccessoryProcess(Provider provider, EventDispatcher eventDispatcher, DefaultAccessoryModule accessoryModule,
                                     AccessoryParameters accessoryParameters, AccessoryConnectListener connectListener) {
        this(provider, eventDispatcher, accessoryModule, accessoryParameters, connectListener, false);
    }

    public ConnectToAccessoryProcess(Provider provider, EventDispatcher eventDispatcher, DefaultAccessoryModule accessoryModule,
                                     AccessoryParameters accessoryParameters, AccessoryConnectListener connectListener,
                                     boolean withoutReconnection) {
        // Fails before any field is assigned.
        if (provider == null) {
            throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
        }
        this.provider = provider;
        this.eventDispatcher = eventDispatcher;
        this.accessoryModule = accessoryModule;
        this.accessoryParameters = accessoryParameters;
        this.connectListener = connectListener;
        this.withoutReconnection = withoutReconnection;
    }

    @Override
    public void start() {
        Log.i(TAG, "requesting accessory connection");
        // The listener is registered before the connect request so that a fast answer is not
        // missed.
        setState(AccessoryProcessDetailsStateDetails.CONNECTING_TO_ACCESSORY);
        provider.addAccessoryConnectionStateListener(connectionListener);
        accessory = provider.connectToAccessory(accessoryParameters);
    }

    /**
     * Stops a pending retry: a failure after this call ends the process.
     */
    public void cancelReconnect() {
        reconnectCancelled = true;
    }

    private void setState(AccessoryProcessDetailsStateDetails stateDetails) {
        currentDetails = createDetails(stateDetails, null);
        // Captured in a final local because the dispatcher runs the lambda later, when
        // currentDetails may already hold newer details.
        final AccessoryProcessDetails details = currentDetails;
        if (connectListener != null) {
            eventDispatcher.fire(() -> notifyListenerStatusChanged(details));
        }
    }

    private void finish(final AccessoryProcessDetails details) {
        currentDetails = details;
        // Unsubscribing here stops further provider callbacks from reaching this process once its
        // outcome is set.
        provider.removeAccessoryConnectionStateListener(connectionListener);
        if (connectListener != null) {
            eventDispatcher.fire(() -> notifyListenerCompleted(details));
        }
    }

    private void notifyListenerStatusChanged(AccessoryProcessDetails details) {
        if (connectListener != null) {
            connectListener.onStatusChanged(this, accessory, details);
        }
    }

    private void notifyListenerCompleted(AccessoryProcessDetails details) {
        if (connectListener != null) {
            // The final details go out as a status change first and then as completion; clearing
            // connectListener afterwards makes later notifications no-ops, so onCompleted fires at
            // most once.
            connectListener.onStatusChanged(this, accessory, details);
            connectListener.onCompleted(this, accessory, details);
            connectListener = null;
        }
    }

    private AccessoryProcessDetails createDetails(AccessoryProcessDetailsStateDetails stateDetails, MposError reason) {
        // Both the overall state and the prompt text come from the state detail through
        // ProcessStateMapper; the prompt is translated and turned into the arguments of the
        // details.
        AccessoryProcessDetailsState state = ProcessStateMapper.getAccessoryState(stateDetails);
        String[] arguments = DetailsTextHelper.toArguments(DetailsTextHelper.translate(ProcessStateMapper.getAccessoryPrompt(stateDetails)));
        return new DefaultAccessoryProcessDetails(state, stateDetails, arguments, reason);
    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public boolean canBeAborted() {
        return false;
    }

    @Override
    public AccessoryProcessDetails getDetails() {
        // Null before start; afterwards the latest details, including the final ones set by
        // finish.
        return currentDetails;
    }
}
