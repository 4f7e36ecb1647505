/*
 * Records the result of an accessory connect, disconnect or cancel-connect attempt and replays it
 * on an AccessoryConnectionStateListener. The constructors set the direction and, when they
 * receive an error, mark the event as a failure. The cancel flag can be set only afterwards
 * through setCancelConnect, and only before dispatch does it change which callback runs. Dispatch
 * picks one of six callbacks by testing the cancel flag, then the connect flag, then the error
 * flag.
 */
package io.mpos.shared.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.AccessoryConnectionStateListener;

public class AccessoryConnectionStateChangedInternalEvent extends ListenerDispatcher<AccessoryConnectionStateListener> {
    boolean mIsConnect;
    boolean mIsCancelConnect;
    Accessory mAccessory;
    MposError mError;
    /**
     * Failure is decided by this flag, not by a null check on mError: any constructor that takes
     * an error sets it true, even when the error passed is null.
     */
    boolean mIsError;

    public AccessoryConnectionStateChangedInternalEvent(boolean isConnect, Accessory accessory) {
        super();
        this.mIsConnect = isConnect;
        this.mAccessory = accessory;
    }

    public AccessoryConnectionStateChangedInternalEvent(boolean isConnect, Accessory accessory,
                                                        MposError error) {
        this(isConnect, accessory);
        this.mError = error;
        this.mIsError = true;
    }

    /**
     * Chains through the three-argument constructor with a null accessory, so mAccessory stays
     * null.
     */
    public AccessoryConnectionStateChangedInternalEvent(boolean isConnect, MposError error) {
        this(isConnect, null, error);
    }

    @Override
    public void dispatch(AccessoryConnectionStateListener listener) {
        // Cancel takes priority over mIsConnect: an event built with isConnect true and then given
        // setCancelConnect(true) reports through the cancel-connect callbacks.
        if (this.mIsCancelConnect) {
            if (this.mIsError) {
                listener.onAccessoryCancelConnectFailure(this.mAccessory, this.mError);
            } else {
                listener.onAccessoryCancelConnectSuccess(this.mAccessory);
            }
        } else if (this.mIsConnect) {
            if (this.mIsError) {
                // Unlike the other failure callbacks, the connect failure passes only the error
                // and not the accessory.
                listener.onAccessoryConnectFailure(this.mError);
            } else {
                listener.onAccessoryConnectSuccess(this.mAccessory);
            }
        } else {
            if (this.mIsError) {
                listener.onAccessoryDisconnectFailure(this.mAccessory, this.mError);
            } else {
                listener.onAccessoryDisconnectSuccess(this.mAccessory);
            }
        }
    }

    /**
     * Changes the event after construction; it must be called before dispatch to take effect.
     */
    public void setCancelConnect(boolean cancelConnect) {
        mIsCancelConnect = cancelConnect;
    }

    @Override
    public String toString() {
        return "AccessoryConnectionStateChangedInternalEvent{" +
                "mIsConnect=" + mIsConnect +
                ", mIsCancelConnect=" + mIsCancelConnect +
                ", mAccessory=" + mAccessory +
                ", mError=" + mError +
                ", mIsError=" + mIsError +
                '}';
    }
}
