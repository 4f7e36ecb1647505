/*
 * Disconnects one accessory through a Provider and reports progress and the outcome to an optional
 * listener through the event dispatcher. If the module reports the accessory as not connected,
 * start fails at once with an already-disconnected error. Otherwise it reports a disconnecting
 * state, registers an inner connection-state listener and asks the provider to disconnect. The
 * inner listener acts only on disconnect success or failure, which build COMPLETED or FAILED
 * details, unregister it and fire the completion to the outer listener, which is then released.
 * Aborting is not supported.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.platform.EventDispatcher;
import io.mpos.provider.Provider;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.StartableAccessoryProcess;
import io.mpos.transactionprovider.AccessoryDisconnectListener2;
import io.mpos.transactionprovider.AccessoryProcessDetails;
import io.mpos.transactionprovider.AccessoryProcessDetailsState;
import io.mpos.transactionprovider.AccessoryProcessDetailsStateDetails;

public class DisconnectAccessoryProcess implements StartableAccessoryProcess {

	private static final String TAG = "DisconnectFromAccessoryProcess";

	private final DefaultAccessoryModule accessoryModule;
	private final Accessory accessory;
	/**
	 * Registered with the provider only while a disconnect is in progress; connect and
	 * cancel-connect events are ignored.
	 */
	private AccessoryConnectionStateListener connectionListener2 = new AccessoryConnectionStateListener() {

		@Override
		public void onAccessoryConnectFailure(MposError error) {
			// nothing to do here...
		}

		@Override
		public void onAccessoryConnectSuccess(Accessory connectedAccessory) {
			// nothing to do here...
		}

		@Override
		public void onAccessoryCancelConnectFailure(Accessory accessory, MposError error) {
			// nothing to do here...
		}

		@Override
		public void onAccessoryCancelConnectSuccess(Accessory accessory) {
			// nothing to do here...
		}

		@Override
		public void onAccessoryDisconnectFailure(Accessory disconnectedAccessory, MposError error) {
			Log.i(TAG, "accessory disconnection failed");
			failDisconnect(error);
		}

		@Override
		public void onAccessoryDisconnectSuccess(Accessory disconnectedAccessory) {
			Log.i(TAG, "accessory disconnection success");
			onDisconnected();
		}

	};

	/**
	 * The provider that performs the disconnect and holds the connection-state listeners.
	 */
	private final Provider connectionListener;
	private final EventDispatcher eventDispatcher;

	/**
	 * Set to null after the completion callback, so status notifications fired later are skipped.
	 */
	private AccessoryDisconnectListener2 disconnectListener;

	private AccessoryProcessDetails currentDetails;

	public DisconnectAccessoryProcess(Provider connector, EventDispatcher eventDispatcher, DefaultAccessoryModule accessoryModule, Accessory accessory,
									  AccessoryDisconnectListener2 disconnectListener) {
		super();

		// Fails before any field is set, so a process is never built without a provider.
		if (connector == null) {
			throw new IllegalStateException("no provider to work with. You have to create a TransactionProvider first.");
		}

		this.connectionListener = connector;
		this.eventDispatcher = eventDispatcher;

		this.accessoryModule = accessoryModule;
		this.accessory = accessory;

		this.disconnectListener = disconnectListener;
	}

	/*
	 * start
	 */

	@Override
	public void start() {
		Log.i(TAG, "requesting accessory disconnection");
		// The already-disconnected case still goes through finish, so the listener receives a
		// FAILED completion rather than no answer.
		if (!accessoryModule.isConnected(accessory)) {
			failDisconnect(new DefaultMposError(ErrorType.ACCESSORY_ALREADY_DISCONNECTED, "accessory not connected"));
		} else {
			disconnect();
		}
	}

	/*
	 * disconnecting of accessory
	 */

	private void disconnect() {
		Log.i(TAG, "disconnecting accessory");
		setState(AccessoryProcessDetailsStateDetails.DISCONNECTING_FROM_ACCESSORY);

		// The listener is added before the request so that the outcome of the disconnect can reach
		// it.
		connectionListener.addAccessoryConnectionStateListener(connectionListener2);
		connectionListener.disconnectFromAccessory(accessory);
	}

	private void onDisconnected() {
		currentDetails = createDetails(AccessoryProcessDetailsStateDetails.COMPLETED, null);

		finish(currentDetails);
	}

	private void failDisconnect(MposError reason) {
		currentDetails = createDetails(AccessoryProcessDetailsStateDetails.FAILED, reason);

		finish(currentDetails);
	}

	private void setState(AccessoryProcessDetailsStateDetails stateDetails) {
		currentDetails = createDetails(stateDetails, null);
		notifyStatusChanged(currentDetails);
	}

	/**
	 * Unregisters the inner listener so later connection events from the provider no longer reach
	 * this process, then schedules the completion.
	 */
	private void finish(AccessoryProcessDetails details) {
		String message = "accessory disconnection complete: " + details;

		connectionListener.removeAccessoryConnectionStateListener(connectionListener2);

		if (disconnectListener != null) {
			eventDispatcher.fire(() -> DisconnectAccessoryProcess.this.notifyListenerCompleted(details));
		}
	}

	/*
	 * Listener callbacks
	 */

	private void notifyStatusChanged(AccessoryProcessDetails details) {
		String message = "accessory connection status changed: " + details;

		if (disconnectListener != null) {
			eventDispatcher.fire(() -> DisconnectAccessoryProcess.this.notifyListenerStatusChanged(details));
		}
	}

	private void notifyListenerStatusChanged(AccessoryProcessDetails details) {
		disconnectListener.onStatusChanged(this, accessory, details);
	}

	private void notifyListenerCompleted(AccessoryProcessDetails accessoryProcessDetails) {
		// Sends the final details as a status change first and then as the completion, and finally
		// releases the listener.
		disconnectListener.onStatusChanged(this, accessory, accessoryProcessDetails);
		disconnectListener.onCompleted(this, accessory, accessoryProcessDetails);
		disconnectListener = null;
	}

	/*
	 * abort not supported
	 */

	@Override
	public boolean requestAbort() {
		// Abort requests are always refused; canBeAborted agrees by returning false.
		return false;
	}

	@Override
	public boolean canBeAborted() {
		return false;
	}

	/*
	 * details
	 */

	private AccessoryProcessDetails createDetails(AccessoryProcessDetailsStateDetails stateDetails, MposError reason) {
		// Derives the overall state and the translated prompt arguments from the state details.
		// The reason is null except on failure.
		AccessoryProcessDetailsState state = ProcessStateMapper.getAccessoryState(stateDetails);
		String[] arguments = DetailsTextHelper.toArguments(DetailsTextHelper.translate(ProcessStateMapper.getAccessoryPrompt(stateDetails)));
		return new DefaultAccessoryProcessDetails(state, stateDetails, arguments, reason);
	}

	@Override
	public AccessoryProcessDetails getDetails() {
		// Null until start reports its first state, either disconnecting or an immediate failure.
		return currentDetails;
	}

}
