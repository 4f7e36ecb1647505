// Stand-in for the MirrorLink Common API AIDL interface IDataServicesListener (package com.mirrorlink.android.commonapi),
// which the MirrorLink server app on the phone serves as a bound service and which no registry ships.
// Written by hand like aidl's output, in-process only: the app hands a Stub of it to the service, which calls it back on changes.
// Only the members that MirrorLinkPlugin calls or implements are here.
package com.mirrorlink.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

public interface IDataServicesListener extends IInterface {

    void onAvailableServicesChanged(List<Bundle> services) throws RemoteException;

    void onRegisterForService(int serviceId, boolean success) throws RemoteException;

    void onSubscribeResponse(int serviceId, int objectId, boolean success, int subscriptionType, int interval) throws RemoteException;

    void onSetDataObjectResponse(int serviceId, int objectId, boolean success) throws RemoteException;

    void onGetDataObjectResponse(int serviceId, int objectId, boolean success, Bundle object) throws RemoteException;

    /**
     * Unlike aidl's Stub, onTransact is not overridden, so responses from another process never
     * reach these methods.
     */
    abstract class Stub extends Binder implements IDataServicesListener {
        private static final String DESCRIPTOR = "com.mirrorlink.android.commonapi.IDataServicesListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
