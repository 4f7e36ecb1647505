// Stand-in for the MirrorLink Common API AIDL interface INotificationManager (package com.mirrorlink.android.commonapi),
// which the MirrorLink server app on the phone serves as a bound service and which no registry ships.
// Written by hand like aidl's output, in-process only: the service returns it to the app that registered a listener.
// Only the members that MirrorLinkPlugin calls or implements are here.
package com.mirrorlink.android.commonapi;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface INotificationManager extends IInterface {

    void setNotificationSupported(boolean notificationSupported) throws RemoteException;

    boolean getNotificationEnabled() throws RemoteException;

    Bundle getNotificationConfiguration() throws RemoteException;
}
