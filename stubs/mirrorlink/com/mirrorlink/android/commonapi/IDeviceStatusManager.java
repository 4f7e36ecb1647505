// Stand-in for the MirrorLink Common API AIDL interface IDeviceStatusManager (package com.mirrorlink.android.commonapi),
// which the MirrorLink server app on the phone serves as a bound service and which no registry ships.
// Written by hand like aidl's output, in-process only: the service returns it to the app that registered a listener.
// Only the members that MirrorLinkPlugin calls or implements are here.
package com.mirrorlink.android.commonapi;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceStatusManager extends IInterface {

    boolean isInDriveMode() throws RemoteException;

    boolean isInNightMode() throws RemoteException;

    boolean isMicrophoneOn() throws RemoteException;

    boolean setMicrophoneOpen(boolean micInput, boolean voiceInput) throws RemoteException;

    void unregister() throws RemoteException;
}
