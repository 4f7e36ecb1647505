// Stand-in for the MirrorLink Common API AIDL interface ICommonAPIService (package com.mirrorlink.android.commonapi),
// which the MirrorLink server app on the phone serves as a bound service and which no registry ships.
// Written by hand like aidl's output, in-process only: Stub.asInterface gives back the service object when the binder is a local Stub (a remote binder would need aidl's Proxy).
// Only the members that MirrorLinkPlugin calls or implements are here.
package com.mirrorlink.android.commonapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICommonAPIService extends IInterface {

    int getCommonAPIServiceApiLevel() throws RemoteException;

    void applicationStarted(String packageName, int commonApiLevel) throws RemoteException;

    IDeviceInfoManager getDeviceInfoManager(String packageName, IDeviceInfoListener listener) throws RemoteException;

    ICertificationManager getCertificationManager(String packageName, ICertificationListener listener) throws RemoteException;

    IDisplayManager getDisplayManager(String packageName, IDisplayListener listener) throws RemoteException;

    IConnectionManager getConnectionManager(String packageName, IConnectionListener listener) throws RemoteException;

    IEventMappingManager getEventMappingManager(String packageName, IEventMappingListener listener) throws RemoteException;

    IContextManager getContextManager(String packageName, IContextListener listener) throws RemoteException;

    IDeviceStatusManager getDeviceStatusManager(String packageName, IDeviceStatusListener listener) throws RemoteException;

    /**
     * onTransact is not overridden, unlike aidl's Stub, so a call from another process never
     * reaches a subclass's methods.
     */
    abstract class Stub extends Binder implements ICommonAPIService {
        private static final String DESCRIPTOR = "com.mirrorlink.android.commonapi.ICommonAPIService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service object behind the binder; null when the binder is null or not a local ICommonAPIService. */
        public static ICommonAPIService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof ICommonAPIService ? (ICommonAPIService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
