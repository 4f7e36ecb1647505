/*
 * Abstract base for the data link to an accessory. Subclasses implement connecting, disconnecting
 * and sending bytes. The base holds the connection state and type, both starting as UNKNOWN, plus
 * the accessory parameters. It forwards every state change to the delegate once one has been set.
 */
package io.mpos.shared.communicationmodules;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.parameters.AccessoryParameters;

public abstract class CommunicationModule {

    protected CommunicationDelegate mDelegate;
    protected AccessoryConnectionState mConnectionState;
    protected AccessoryConnectionType mConnectionType;
    protected AccessoryParameters mAccessoryParameters;

    public CommunicationModule(AccessoryParameters aAccessoryParameters) {
        mConnectionState = AccessoryConnectionState.UNKNOWN;
        mConnectionType = AccessoryConnectionType.UNKNOWN;
        mAccessoryParameters = aAccessoryParameters;
    }

    public abstract void connect(CommunicationDelegate aDelegate,
                                 SuccessFailureListener aListener);

    public abstract void disconnect(SuccessFailureListener aListener);

    public AccessoryParameters getAccessoryParameters() {
        return mAccessoryParameters;
    }

    public AccessoryConnectionType getConnectionType() {
        return mConnectionType;
    }

    public AccessoryConnectionState getConnectionState() {
        return mConnectionState;
    }

    /**
     * Stores the state first and then notifies. A delegate that reads getConnectionState inside
     * its callback therefore sees the new value. With no delegate set, the change is only
     * recorded.
     */
    protected void setConnectionState(AccessoryConnectionState aConnectionState) {
        mConnectionState = aConnectionState;
        if(mDelegate != null) {
            mDelegate.connectionStateChanged(mConnectionState);
        }
    }

    protected void setCommunicationDelegate(CommunicationDelegate aDelegate) {
        mDelegate = aDelegate;
    }

    /**
     * Empty hook that subclasses can override to react once accessory setup has finished.
     */
    public void accessorySetupCompleted() {

    }

	public abstract void sendData(byte[] aData);

	/**
	 * The default ignores the buffering flag and sends the data immediately through the
	 * single-argument overload.
	 */
	public void sendData(byte[] aData, boolean buffering) {
		sendData(aData);
	};

}
