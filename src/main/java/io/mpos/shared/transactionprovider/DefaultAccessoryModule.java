/*
 * Connects, disconnects and updates payment accessories for a provider, and keeps the list of
 * connected accessories. Each public entry point checks a shared ProcessTracker, throws
 * ACCESSORY_BUSY while another accessory process runs, marks a process as ongoing and starts a
 * process object. The listener wrapped around that process clears the busy flag and updates the
 * connected list when the process finishes. While at least one accessory is connected, the module
 * is registered on the event bus. A CONNECTED_BUT_UNAVAILABLE state for a listed accessory then
 * triggers an automatic disconnect if no accessory or card process is running.
 */
package io.mpos.shared.transactionprovider;

import com.squareup.otto.Subscribe;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.components.interaction.IntegratedAccessory;
import io.mpos.accessories.components.interaction.MotoInteraction;
import io.mpos.accessories.components.interaction.tipping.TippingInteraction;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.core.common.obfuscated.ConnectToAccessoryProcess;
import io.mpos.core.common.obfuscated.DisconnectAccessoryProcess;
import io.mpos.core.common.obfuscated.UpdateAccessoryProcess;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.AccessoryConnectionStateChangedEvent;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactionprovider.AccessoryConnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.AccessoryModuleConnectionStateChangeListener;
import io.mpos.transactionprovider.AccessoryProcess;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryUpdateListener;
import io.mpos.transactions.TransactionMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultAccessoryModule implements AccessoryModule {

    private static final String TAG = "DefaultAccessoryModule";
    private final Provider provider;
    /**
     * Shared busy flag: every start path here sets it true, and each completion callback sets it
     * false before the caller's listener runs.
     */
    private final ProcessTracker processTracker;

    /**
     * A thread safe list containing all connected accessories.
     */
    private List<Accessory> connectedAccessories = new CopyOnWriteArrayList<>();
    /**
     * Connect processes are kept here so hardReset can cancel their reconnection, and each is
     * removed when the wrapper's onCompleted runs. Iteration must lock on the list itself, as
     * hardResetAccessoryProcesses does.
     */
    private final List<ConnectToAccessoryProcess> connectedAccessoryProcesses = Collections.synchronizedList(new ArrayList<ConnectToAccessoryProcess>());
    /**
     * Told after an accessory is added or removed; null means nobody is notified. hardReset drops
     * it only when accessories were connected.
     */
    private AccessoryModuleConnectionStateChangeListener connectionStateChangeListener;

    /**
     * Strong references keep the interaction objects reachable, so the weak references handed to
     * accessories do not lose them to garbage collection while the module holds them.
     */
    private MotoInteraction motoInteraction = null;

    private TippingInteraction tippingInteraction = null;

    /**
     * Starts empty and is replaced on each setMotoInteraction; this same reference object is what
     * integrated accessories receive at connect time.
     */
    private WeakReference<MotoInteraction> motoInteractionReference = new WeakReference<MotoInteraction>(null);

    private WeakReference<TippingInteraction> tippingInteractionReference = new WeakReference<TippingInteraction>(null);

    public DefaultAccessoryModule(final Provider provider, ProcessTracker processTracker) {
        this.provider = provider;
        this.processTracker = processTracker;
    }

    /**
     * Connects to the accessory described by the given parameters.
     *
     * @param accessoryParameters      Parameters used in the request.
     * @param connectionStateListener  the listener that returns the status of the connection process.
     */
    @Override
    public AccessoryProcess connectToAccessory(final AccessoryParameters accessoryParameters, final AccessoryConnectListener connectionStateListener) {
        // The provider is cast to DefaultProvider to reach the event dispatcher, so any other
        // Provider type throws ClassCastException. The caller's listener is wrapped so the module
        // updates its own state before the caller hears of completion.
        return connectToAccessory(accessoryParameters, connectionStateListener, new ConnectToAccessoryProcess(provider, ((DefaultProvider)provider).getPlatformToolkit().getEventDispatcher(), this, accessoryParameters, new AccessoryConnectListenerWrapper
                (connectionStateListener)));
    }

    @Override
    public AccessoryProcess connectToAccessoryWithoutReconnection(final AccessoryParameters accessoryParameters, final AccessoryConnectListener connectionStateListener) {
        // Same path as connectToAccessory, except that true is passed as the last constructor
        // argument of the process.
        return connectToAccessory(accessoryParameters, connectionStateListener, new ConnectToAccessoryProcess(provider, ((DefaultProvider)provider).getPlatformToolkit().getEventDispatcher(), this, accessoryParameters, new
                AccessoryConnectListenerWrapper(connectionStateListener), true));
    }

    /**
     * The busy check comes before the null check, so a busy module throws ACCESSORY_BUSY even for
     * null arguments. The flag is set before start, so any further accessory call from here on is
     * rejected until the wrapper clears it.
     */
    private AccessoryProcess connectToAccessory(final AccessoryParameters accessoryParameters, final AccessoryConnectListener connectionStateListener, final ConnectToAccessoryProcess connectToAccessoryProcess)
    {
        // Check if an accessory process is ongoing...
        if (processTracker.isAccessoryProcessOngoing()) {
            throw new MposRuntimeException(ErrorType.ACCESSORY_BUSY, "An accessory process is ongoing");
        }

        List<Object> paramsToCheck = Arrays.asList(accessoryParameters, connectionStateListener);
        List<String> names = Arrays.asList("accessoryParameters", "connectionStateChangeListener");
        ParameterValidator.checkNull(paramsToCheck, names);
        Log.i(TAG, "Requesting connect to accessory: " + accessoryParameters);
        processTracker.setAccessoryProcessOngoing(true);

        // Recorded before start, so a hardReset during the running connection can still cancel its
        // reconnection.
        connectedAccessoryProcesses.add(connectToAccessoryProcess);
        connectToAccessoryProcess.start();
        return connectToAccessoryProcess;
    }

    /**
     * Disconnects from the first connected accessory. When no accessory is connected the listener is notified with an error right away.
     *
     * @param accessoryDisconnectListener the listener which listens for the status of the disconnect process.
     */
    @Override
    @Deprecated
    public void disconnectFromAccessory(final AccessoryDisconnectListener accessoryDisconnectListener) {
        List<Object> paramsToCheck = Arrays.asList(accessoryDisconnectListener);
        List<String> names = Arrays.asList("connectionStateChangeListener");
        ParameterValidator.checkNull(paramsToCheck, names);

        // With nothing connected, the listener is called synchronously with
        // ACCESSORY_ALREADY_DISCONNECTED, and no process starts, so the busy flag is untouched.
        if (connectedAccessories.isEmpty()) {
            accessoryDisconnectListener.onCompleted(new DefaultMposError(ErrorType.ACCESSORY_ALREADY_DISCONNECTED,
                    "accessory not connected"));
            return;
        }

        // Index 0 is the earliest accessory added by a completed connect. The adapter drops status
        // updates and passes on only the error from the details. If the module is busy, the
        // exception reaches the caller of this method.
        disconnectFromAccessory(connectedAccessories.get(0), new AccessoryDisconnectListener2() {
            @Override
            public void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails statusDetails) {
            }

            @Override
            public void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails processDetails) {
                accessoryDisconnectListener.onCompleted(processDetails.getError());
            }
        });
    }

    @Override
    public AccessoryProcess disconnectFromAccessory(final Accessory accessory, final AccessoryDisconnectListener2 accessoryDisconnectListener2) {
        // Check if an accessory process is ongoing...
        if (processTracker.isAccessoryProcessOngoing()) {
            throw new MposRuntimeException(ErrorType.ACCESSORY_BUSY, "An accessory process is ongoing");
        }

        List<Object> paramsToCheck = Arrays.asList(accessory, accessoryDisconnectListener2);
        List<String> names = Arrays.asList("accessory", "connectionStateChangeListener");
        ParameterValidator.checkNull(paramsToCheck, names);
        Log.i(TAG, "Requesting disconnect for accessory");

        return internalDisconnectFromAccessory(accessory, accessoryDisconnectListener2);
    }

    /**
     * Public and without busy or null checks: it sets the flag and starts at once, so callers must
     * do their own checks.
     */
    public AccessoryProcess internalDisconnectFromAccessory(Accessory accessory, AccessoryDisconnectListener2 listener) {
        processTracker.setAccessoryProcessOngoing(true);
        EventDispatcher eventDispatcher = ((DefaultProvider)provider).getPlatformToolkit().getEventDispatcher();
        final DisconnectAccessoryProcess process = new DisconnectAccessoryProcess(provider, eventDispatcher, this, accessory, new AccessoryDisconnectListener2() {
            @Override
            public void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails statusDetails) {
                listener.onStatusChanged(process, accessory, statusDetails);
            }

            @Override
            public void onCompleted(AccessoryProcess process, Accessory disconnectedAccessory, AccessoryProcessDetails processDetails) {
                // Only a COMPLETED disconnect removes the accessory; other end states leave it
                // listed. The notification uses the accessory passed to this method, not the one
                // reported by the callback. Removing the last accessory unregisters from the bus,
                // which mirrors the registration done when the first one is added.
                if(processDetails.getState() == AccessoryProcessDetailsState.COMPLETED) {
                    connectedAccessories.remove(disconnectedAccessory);
                    notifyAccessoryConnectionStateChanged(accessory);
                    if (connectedAccessories.isEmpty()) {
                        stopListeningForAccessoryConnectionStateChanges();
                    }
                }

                // The flag is cleared before the caller's listener runs, so the caller can start a
                // new accessory process from onCompleted.
                processTracker.setAccessoryProcessOngoing(false);
                listener.onCompleted(process, disconnectedAccessory, processDetails);


            }
        });
        process.start();
        return process;
    }

    /**
     * The connected accessories after a connection process was successfully completed, empty otherwise.
     */
    @Override
    public List<Accessory> getConnectedAccessories() {
        // A read-only view over the live list, so it reflects later connects and disconnects.
        // Iterating it works on the copy-on-write list's snapshot.
        return Collections.unmodifiableList(connectedAccessories);
    }

    @Override
    public boolean isConnected() {
        return !connectedAccessories.isEmpty();
    }

    public boolean isConnected(Accessory accessory) {
        return connectedAccessories.contains(accessory);
    }

    public boolean isConnected(final AccessoryParameters accessoryParameters) {
        for (Accessory accessory : connectedAccessories) {
            // Matches by equals on the parameters and stops at the first match.
            if (accessory.getAccessoryParameters().equals(accessoryParameters)) {
                return true;
            }
        }
        return false;
    }

    public Accessory getConnectedAccessory(final AccessoryParameters accessoryParameters) {
        for (Accessory accessory : connectedAccessories) {
            if (accessory.getAccessoryParameters().equals(accessoryParameters)) {
                return accessory;
            }
        }
        // Returns null when no connected accessory has equal parameters.
        return null;
    }

    public Accessory getConnectedAccessory() {
        if (!isConnected()) {
            return null;
        }
        // The earliest-added accessory, or null when none is connected.
        return connectedAccessories.get(0);
    }

    @Override
    public AccessoryProcess updateAccessory(Accessory accessory, AccessoryUpdateListener connectionStateListener) {
        return internalUpdateAccessory(TransactionMode.ONLINE, accessory, connectionStateListener);
    }

    public AccessoryProcess updateAccessoryOffline(Accessory accessory, AccessoryUpdateListener connectionStateListener) {
        return internalUpdateAccessory(TransactionMode.OFFLINE, accessory, connectionStateListener);
    }

    /**
     * Both update entry points end here and differ only in the transaction mode given to the
     * process. An update never changes the connected list. The flag is cleared before the caller's
     * onCompleted, and status updates pass through unchanged.
     */
    private UpdateAccessoryProcess internalUpdateAccessory(TransactionMode transactionMode, Accessory accessory, final AccessoryUpdateListener connectionStateListener) {
        // Check if an accessory process is ongoing...
        if (processTracker.isAccessoryProcessOngoing()) {
            throw new MposRuntimeException(ErrorType.ACCESSORY_BUSY, "An accessory process is ongoing");
        }

        List<Object> paramsToCheck = Arrays.asList(accessory, connectionStateListener);
        List<String> names = Arrays.asList("accessory", "connectionStateChangeListener");
        ParameterValidator.checkNull(paramsToCheck, names);
        Log.i(TAG, "Requesting accessory update");

        processTracker.setAccessoryProcessOngoing(true);

        EventDispatcher eventDispatcher = ((DefaultProvider)provider).getPlatformToolkit().getEventDispatcher();
        UpdateAccessoryProcess process = new UpdateAccessoryProcess(provider, transactionMode, eventDispatcher, this, accessory, new AccessoryUpdateListener() {
            @Override
            public void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails processDetails) {
                processTracker.setAccessoryProcessOngoing(false);
                connectionStateListener.onCompleted(process, accessory, processDetails);
            }

            @Override
            public void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails statusDetails) {
                connectionStateListener.onStatusChanged(process, accessory, statusDetails);
            }
        });
        process.start();
        return process;
    }

    /**
     * Accessories, bus registration and the listener are dropped only when something is connected.
     * Pending connect processes always have their reconnection cancelled. The busy flag is not
     * touched here.
     */
    public void hardReset() {
        if (!connectedAccessories.isEmpty()) {
            stopListeningForAccessoryConnectionStateChanges();
            connectedAccessories.clear();
            connectionStateChangeListener = null;
        }

        hardResetAccessoryProcesses();
    }

    /**
     * The list is copied and cleared under its lock, then cancelled from the copy. cancelReconnect
     * thus runs without holding the lock, and removals from the shared list do not disturb the
     * loop.
     */
    private void hardResetAccessoryProcesses() {
        List<ConnectToAccessoryProcess> processesCopy;
        synchronized(connectedAccessoryProcesses) {
            processesCopy = new ArrayList<ConnectToAccessoryProcess>(connectedAccessoryProcesses);
            connectedAccessoryProcesses.clear();
        }

        for(ConnectToAccessoryProcess process : processesCopy) {
            process.cancelReconnect();
        }
    }

    @Override
    public void setConnectionStateChangeListener(final AccessoryModuleConnectionStateChangeListener connectionStateChangeListener) {
        this.connectionStateChangeListener = connectionStateChangeListener;
    }

    /**
     * Clearing the old weak reference makes accessories still holding it see null. The new
     * reference reaches only accessories connected after this call.
     */
    public void setMotoInteraction(MotoInteraction motoInteraction) {
        this.motoInteraction = motoInteraction;
        this.motoInteractionReference.clear();
        this.motoInteractionReference = new WeakReference<MotoInteraction>(motoInteraction);
    }

    /**
     * Same replace-and-clear scheme as setMotoInteraction, for the tipping interaction.
     */
    public void setTippingInteraction(final TippingInteraction tippingInteraction) {
        this.tippingInteraction = tippingInteraction;
        this.tippingInteractionReference.clear();
        this.tippingInteractionReference = new WeakReference<TippingInteraction>(tippingInteraction);
    }

    private void startListeningForAccessoryConnectionStateChanges() {
        BusProvider.getInstance().register(this);
    }

    private void stopListeningForAccessoryConnectionStateChanges() {
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onAccessoryConnectionStateChanged(AccessoryConnectionStateChangedEvent event) {
        String message = "connection state change received :" + event.getConnectionState();
        handleConnectionStateChange(event.getAbstractAccessory(), event.getConnectionState());
    }

    private void handleConnectionStateChange(Accessory accessory, AccessoryConnectionState state) {
        // All four conditions must hold: the accessory reports CONNECTED_BUT_UNAVAILABLE, no
        // accessory or card process is running, and the accessory is in the connected list. Only
        // then does the module disconnect it on its own.
        if (state == AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE &&
                !processTracker.isAccessoryProcessOngoing() &&
                !processTracker.isCardProcessOngoing() &&
                isConnected(accessory)) {
            disconnectFromAccessory(accessory, new AccessoryDisconnectListener2() {

                @Override
                public void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails statusDetails) {
                }

                @Override
                public void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails processDetails) {
                    if(processDetails.getError() != null) {
                        String message = "failed disconnect because of state change: " + processDetails.getError();
                    }
                }
            });
        }
    }

    /**
     * Without a listener, connection changes go unreported.
     */
    private void notifyAccessoryConnectionStateChanged(Accessory accessory) {
        if (connectionStateChangeListener != null) {
            connectionStateChangeListener.onAccessoryConnectionStateChanged(accessory);
        }
    }

    /**
     * Sits between a connect process and the caller's listener and applies the module's
     * bookkeeping before forwarding each completion.
     */
    private class AccessoryConnectListenerWrapper implements AccessoryConnectListener {
        private final AccessoryConnectListener listener;

        private AccessoryConnectListenerWrapper(final AccessoryConnectListener listener) {
            this.listener = listener;
        }

        /**
         * Only an IntegratedAccessory receives the moto and tipping references, and it receives
         * the reference objects current at this moment.
         */
        private void updateAccessoryInteractions(final Accessory accessory) {
            if(accessory instanceof IntegratedAccessory) {
                IntegratedAccessory integratedAccessory = (IntegratedAccessory) accessory;
                integratedAccessory.setMotoInteraction(motoInteractionReference);
                integratedAccessory.setTippingInteraction(tippingInteractionReference);
            }
        }

        @Override
        public void onCompleted(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails accessoryProcessDetails) {
            // Only a COMPLETED connect changes state. Registering when the list is still empty
            // starts bus listening with the first accessory. The contains check keeps a
            // reconnected accessory from being added or announced twice.
            if (accessoryProcessDetails.getState() == AccessoryProcessDetailsState.COMPLETED) {
                if(connectedAccessories.size() == 0) {
                    startListeningForAccessoryConnectionStateChanges();
                }

                if(!connectedAccessories.contains(accessory)) {
                    updateAccessoryInteractions(accessory);
                    connectedAccessories.add(accessory);
                    notifyAccessoryConnectionStateChanged(accessory);
                }
            }

            // The process leaves the tracking list only after the caller's onCompleted, so a
            // hardReset made from that callback still cancels its reconnection.
            processTracker.setAccessoryProcessOngoing(false);
            listener.onCompleted(process, accessory, accessoryProcessDetails);
            connectedAccessoryProcesses.remove(process);
        }

        @Override
        public void onStatusChanged(AccessoryProcess process, Accessory accessory, AccessoryProcessDetails accessoryProcessDetails) {
            // Status updates pass through without touching module state.
            listener.onStatusChanged(process, accessory, accessoryProcessDetails);
        }
    }
}
