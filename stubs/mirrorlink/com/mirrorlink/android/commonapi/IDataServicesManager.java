// Stand-in for the MirrorLink Common API AIDL interface IDataServicesManager (package com.mirrorlink.android.commonapi),
// which the MirrorLink server app on the phone serves as a bound service and which no registry ships.
// Written by hand like aidl's output, in-process only: the service returns it to the app that registered a listener.
// Only the members that MirrorLinkPlugin calls or implements are here.
package com.mirrorlink.android.commonapi;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface IDataServicesManager extends IInterface {

    List<Bundle> getAvailableServices() throws RemoteException;

    void registerToService(int serviceId, int versionMajor, int versionMinor) throws RemoteException;

    void unregisterFromService(int serviceId) throws RemoteException;

    void subscribeObject(int serviceId, int objectUid) throws RemoteException;

    void unsubscribeObject(int serviceId, int objectUid) throws RemoteException;
}
