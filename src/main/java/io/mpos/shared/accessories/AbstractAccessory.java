/*
 * Base class for an accessory that sits on a CommunicationModule and acts as that module's
 * delegate. Subclasses supply startConnection, endConnection and handleQueuedData, while the final
 * methods connect and disconnect wrap them. Incoming bytes are appended to a receive buffer under
 * a lock, announced to every AccessoryCommunicationPlugins listener and then handed to
 * handleQueuedData, which drains them through getCurrentQueuedData. On a connection-state change,
 * the owning provider is told about any state other than CONNECTED, an event is posted on the bus,
 * and DISCONNECTED or CONNECTED_BUT_UNAVAILABLE also notifies the plugins of a full disconnect.
 * Identity rests only on a random id created for each instance.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.debug.AccessoryDataLogger;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.events.AccessoryConnectionStateChangedEvent;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.AbstractProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

/**
 * Abstract accessory superclass. Implements all base functionality, masking connection hierarchy.
 *
 * @see Accessory
 */
public abstract class AbstractAccessory implements Accessory, CommunicationDelegate {
    private static final String TAG = "AbstractAccessory";

    /**
     * Stays UNKNOWN unless a subclass assigns a type, and the same holds for the family below.
     */
    public AccessoryType mAccessoryType = AccessoryType.UNKNOWN;

    protected AccessoryFamily mAccessoryFamily = AccessoryFamily.UNKNOWN;
    /*
    Generic information about the accessory, like serial number or firmware version.
     */
    public AccessoryDetails mAccessoryDetails = null;
    /**
     * Replaced only through setLocale, which normalizes whatever locale it is given.
     */
    protected Locale mLocale = LocalizationServer.FALLBACK_DEFAULT;
    /**
     * Starts at -1 until setBatteryLevel stores a reading.
     */
    public int mBatteryLevel = -1;
    public AccessoryBatteryState mAccessoryBatteryState = AccessoryBatteryState.UNKNOWN;
    /**
     * Created once per instance and the only input to equals and hashCode, so an instance is in
     * practice equal only to itself.
     */
    private final String mInternalUniqueId;
    protected CommunicationModule mCommunicationModule;
    /// All incoming data adds to this
    private final ByteArrayOutputStream mReceiveBuffer;
    /// the associated provider
    private AbstractProvider mProvider;
    /// reference to the profiler for performance measurements
    protected Profiler mProfiler;

    /**
     * default constructor. creates the receive buffer.
     */
    public AbstractAccessory(CommunicationModule communicationModule) {
        mInternalUniqueId = Helper.createRandomUUID();
        mCommunicationModule = communicationModule;
        // Guarded by synchronizing on the buffer itself in both the writer and the reader.
        mReceiveBuffer = new ByteArrayOutputStream();
    }

    public AbstractAccessory(CommunicationModule communicationModule, Locale locale) {
        this(communicationModule);
        // Goes through setLocale instead of assigning the field, so a locale passed to the
        // constructor is normalized with the same fallback rules.
        setLocale(locale);
    }

    /**
     * End the connection to the accessory.
     */
    protected abstract void endConnection(SuccessFailureListener successFailureListener);

    public final void connect(SuccessFailureListener successFailureListener) {
        // Plugins are told about the connect before startConnection runs, even if the connection
        // then fails.
        for (AccessoryCommunicationPlugins.CommunicationListener listener : AccessoryCommunicationPlugins.getListeners()) {
            listener.onConnect(this);
        }

        startConnection(successFailureListener);
    }

    @Override
    public void connectionStateChanged(AccessoryConnectionState connectionState) {
        // Any state other than CONNECTED is reported to the provider, not only DISCONNECTED. When
        // no provider has been set through setProvider, this step is skipped.
        if (connectionState != AccessoryConnectionState.CONNECTED) {
            if (mProvider != null) {
                mProvider.internalReactToAccessoryDisconnect(this);
            }
        }
        Log.i(TAG, "Accessory changed state to: " + connectionState);
        AccessoryConnectionStateChangedEvent stateChange = new AccessoryConnectionStateChangedEvent(this, connectionState);
        // The event is posted for every state, CONNECTED included.
        BusProvider.getInstance().post(stateChange);

        // Only these two states count as a full disconnect. Other non-connected states reach the
        // provider but not the plugins' onDisconnected.
        if ((connectionState == AccessoryConnectionState.DISCONNECTED) || (connectionState == AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE)) {
            internal_notifyFullyDisconnected();

        }

    }

    /**
     * Connect to the accessory.
     */
    protected abstract void startConnection(SuccessFailureListener successFailureListener);

    /**
     * Disconnect from the accessory.
     */
    public final void disconnect(SuccessFailureListener successFailureListener) {
        // Unlike connect, this does not notify plugins. Their disconnect notice comes from
        // connectionStateChanged once the module reports the new state.
        endConnection(successFailureListener);
    }


    /**
     * compare the accessories
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) return true;
        if (!(obj instanceof AbstractAccessory)) return false;

        AbstractAccessory that = (AbstractAccessory) obj;

        // Compares only the random id; type, family, details and battery fields are ignored.
        if (mInternalUniqueId != null ? !mInternalUniqueId.equals(that.mInternalUniqueId) : that.mInternalUniqueId != null)
            return false;

        return true;
    }

    public AccessoryDetails getAccessoryDetails() {
        return mAccessoryDetails;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public AccessoryBatteryState getBatteryState() {
        return mAccessoryBatteryState;
    }

    public AccessoryConnectionState getConnectionState() {
        // Read live from the module, so the result always reflects the module rather than a cached
        // value.
        return mCommunicationModule.getConnectionState();
    }

    public AccessoryConnectionType getConnectionType() {
        return mCommunicationModule.getConnectionType();
    }

    protected byte[] getCurrentQueuedData() {
        byte[] data;
        // The copy and the reset happen under the same lock, so bytes that arrive in between
        // cannot be lost or returned twice. For example, after chunks of 3 and 5 bytes the method
        // returns 8 bytes and leaves the buffer empty.
        synchronized (mReceiveBuffer) {
            data = mReceiveBuffer.toByteArray();
            mReceiveBuffer.reset();
        }
        return data;
    }

    public AccessoryFamily getFamily() {
        return mAccessoryFamily;
    }

    @Override
    public Locale getLocale() {
        return mLocale;
    }

    public AbstractProvider getProvider() {
        return this.mProvider;
    }

    public AccessoryType getType() {
        return mAccessoryType;
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, keeping the two consistent.
        return mInternalUniqueId != null ? mInternalUniqueId.hashCode() : 0;
    }

    protected void internal_notifyFullyDisconnected() {

        for (AccessoryCommunicationPlugins.CommunicationListener listener : AccessoryCommunicationPlugins.getListeners()) {
            listener.onDisconnected(this);
        }

    }


    /**
     * called by communication module when data is received.
     * Then, we notify listeners and than handle queued data (read protocol messages).
     *
     * @param data payload data from the accessory.
     */
    @Override
    public void onIncomingData(byte[] data) {
        // Logging happens before the null and empty check, so those inputs still reach the logger.
        AccessoryDataLogger.onIncomingData(data);

        // Null or empty input is neither buffered nor announced to plugins, and handleQueuedData
        // does not run.
        if (data == null || data.length == 0) {
            return;
        }

        try {
            synchronized (mReceiveBuffer) {
                mReceiveBuffer.write(data);
            }
        } catch (IOException e) {
            // The failure is only logged, so plugins and handleQueuedData still run even though
            // the chunk did not reach the buffer.
            Log.e(TAG, "exception queueing incoming data");
        }
        for (AccessoryCommunicationPlugins.CommunicationListener listener : AccessoryCommunicationPlugins.getListeners()) {
            listener.onResponseReceived(this, data);
        }
        // Runs after the plugins have seen the raw chunk, and works on everything buffered so far,
        // not just this chunk.
        handleQueuedData();
    }

    /**
     * check the protocol handlers and read data from the receive buffer.
     */
    protected abstract void handleQueuedData();

    /**
     * send the binary data to the accessory
     */
    public void sendData(byte[] data) {
        AccessoryDataLogger.logOutgoingData(data, this.mAccessoryFamily);
        // The bytes go to the module before plugins are told that the command was sent.
        mCommunicationModule.sendData(data);
        for (AccessoryCommunicationPlugins.CommunicationListener listener : AccessoryCommunicationPlugins.getListeners()) {
            listener.onCommandSent(this, data);
        }
    }

    /**
     * send the binary data to the accessory
     */
    public void sendData(byte[] data, boolean obfuscate) {
        AccessoryDataLogger.logOutgoingData(data, this.mAccessoryFamily);
        mCommunicationModule.sendData(data, obfuscate);
        for (AccessoryCommunicationPlugins.CommunicationListener listener : AccessoryCommunicationPlugins.getListeners()) {
            listener.onCommandSent(this, data);
        }
    }

    /**
     * send the binary data as stream data without obfuscation.
     */
    public void sendDataStream(byte[] data) {
        AccessoryDataLogger.logOutgoingStreamData(data);
        // Always passes false for the flag and uses the stream logger instead of the family-aware
        // one.
        mCommunicationModule.sendData(data, false);
        for (AccessoryCommunicationPlugins.CommunicationListener listener : AccessoryCommunicationPlugins.getListeners()) {
            listener.onCommandSent(this, data);
        }
    }

    public void setAccessoryBatteryState(AccessoryBatteryState accessoryBatteryState) {
        this.mAccessoryBatteryState = accessoryBatteryState;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.mBatteryLevel = batteryLevel;
    }

    @Override
    public void setLocale(Locale locale) {
        // The stored locale can differ from the argument, because it passes through the fallback
        // check.
        this.mLocale = LocalizationServer.checkAndAssignLocaleWithFallbackToLanguage(locale);
    }

    public void setProfiler(Profiler profiler) {
        this.mProfiler = profiler;
    }

    public void setProvider(AbstractProvider abstractProvider) {
        // Without a provider, connectionStateChanged cannot report disconnects to one.
        mProvider = abstractProvider;
    }

    @Override
    public String toString() {
        return "AbstractAccessory{" +
                ", mAccessoryType=" + mAccessoryType +
                ", mAccessoryFamily=" + mAccessoryFamily +
                ", mAccessoryDetails=" + getAccessoryDetails() +
                ", mLocale=" + mLocale +
                ", mBatteryLevel=" + mBatteryLevel +
                ", mAccessoryBatteryState=" + mAccessoryBatteryState +
                ", mInternalUniqueId='" + mInternalUniqueId + '\'' +
                '}';
    }
}
